/*
 * Describes the POI check-in call and runs it. The getters give its name, version "1.0" and POST,
 * and require a token with the ecode and session flags off. acquireVO sends the caller's params
 * and headers and wraps the response as a CheckinPoiVO. No parameter key constants are declared,
 * so callers name the keys themselves.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.CheckinPoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 在poi签到
 */
public class CheckinPoiApi implements BaseApi, IVOAcquire<CheckinPoiVO> {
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
    public CheckinPoiVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(CheckinPoiVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoiinfo.checkinPoi";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }
}
