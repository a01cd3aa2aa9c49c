/*
 * Wraps aoipost.getAoiRecommendPost, version 1.0 over POST, requiring a token but no session or
 * ecode, and returns an AoiRecommentPostVO. acquireVO sends the request through
 * ApiRequestUtils.apiRequestSync with the caller's params and mustParams and lets
 * BaseVO.createVOByMtopResponse build the result. This class adds no checks of its own.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiRecommentPostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiRecommentPostApi implements BaseApi, IVOAcquire<AoiRecommentPostVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getAoiRecommendPost";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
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
    public AoiRecommentPostVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiRecommentPostVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }

    /**
     * Session and ecode are both switched off, so the token is the only credential this call asks
     * for.
     */
    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }
}
