/*
 * Calls userAoi.getUserReferAoiByPage, version 1.0 over POST with a token and no session or ecode,
 * and parses the reply into AoiSubscribeListVO. AoiSubscribeListApi uses that same VO class, so a
 * change to its fields affects both lists.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiSubscribeListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiRecommendListApi implements BaseApi, IVOAcquire<AoiSubscribeListVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userAoi.getUserReferAoiByPage";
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
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * 解析VO
     */
    @Override
    public AoiSubscribeListVO acquireVO(Map params, Map mustParams) {
        // The response from apiRequestSync, given this object and both maps, is parsed by
        // BaseVO.createVOByMtopResponse.
        return BaseVO.createVOByMtopResponse(AoiSubscribeListVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
