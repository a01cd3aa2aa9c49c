/*
 * Describes the POI area call and runs it. The getters give its name, version "1.0" and POST, and
 * require a token with ecode and session off. acquireVO forwards the caller's params and headers
 * and turns the response into a PoiAreaVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiAreaVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取poi区域信息
 */
public class PoiAreaApi implements BaseApi, IVOAcquire<PoiAreaVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public PoiAreaVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(PoiAreaVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.poi.getPoiAreaResult";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }
}
