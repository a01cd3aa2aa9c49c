/*
 * Describes one remote call to the request helpers and runs it. The getters give its API name,
 * version "1.0" and POST method, and set only the token flag, with the ecode and session flags
 * off. acquireVO runs the call through ApiRequestUtils.apiRequestSync and turns the response into
 * a NoDataVO via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 去除当前aoi订阅的红点提醒
 */
public class DisableSubscribeAoiRedRemind implements BaseApi, IVOAcquire<NoDataVO> {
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
    public NoDataVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userAoi.checkAoiSubscribeChange";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }
}
