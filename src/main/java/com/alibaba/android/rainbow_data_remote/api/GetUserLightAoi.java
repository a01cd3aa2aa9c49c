/*
 * Describes a token-requiring POST MTOP call, version 1.0, that returns GetUserLightAoiVO. Its
 * class name lacks the Api suffix its siblings use, but it implements the same BaseApi and
 * IVOAcquire pair, so the request helper receives it in the same way.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.GetUserLightAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetUserLightAoi implements BaseApi, IVOAcquire<GetUserLightAoiVO> {


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userlightaoi.getUserLightAoi";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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

    /**
     * No parameter keys are declared, so this class places no expectation on what params holds.
     */
    @Override
    public GetUserLightAoiVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(GetUserLightAoiVO.class, ApiRequestUtils.apiRequestSync(this, params,
                extra));
    }
}
