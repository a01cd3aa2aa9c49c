/*
 * Asks whether a face has already been lit by sending one faceId with a token-bearing POST, and
 * returns a CheckFaceLightedVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckFaceLightedVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 检查人脸是否已点亮
 */
public class CheckFaceLightedApi implements BaseApi, IVOAcquire<CheckFaceLightedVO> {

    //===================================================================================================
    public final static String faceId = "faceId";

    //===================================================================================================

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
        // The token flag is on, and session and ecode are not requested.
        return true;
    }

    @Override
    public String API_NAME() {
        // This endpoint lies in the community.lightFace namespace, not in user.face like the
        // library calls.
        return "mtop.lw.rainbow.community.lightFace.checkFaceLighted";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CheckFaceLightedVO acquireVO(Map parameter, Map authMap) {
        // The single faceId entry must already be in the caller's map, because acquireVO adds
        // nothing.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // The answer comes back only as a VO, with no null or failure handling in this method.
        return BaseVO.createVOByMtopResponse(CheckFaceLightedVO.class, mtopResponse);
    }

}
