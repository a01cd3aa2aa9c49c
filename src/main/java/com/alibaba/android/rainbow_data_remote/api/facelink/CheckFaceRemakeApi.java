/*
 * Sends a local image and a reference image to a tokenless POST for the registration liveness
 * check and returns a CheckFaceRemakeVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckFaceRemakeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 注册时人脸活体检测
 */
public class CheckFaceRemakeApi implements BaseApi, IVOAcquire<CheckFaceRemakeVO> {

    //===================================================================================================
    public final static String localImage = "localImage";
    /**
     * The two image keys are forwarded as the caller provides them, and no encoding or size check
     * happens here.
     */
    public final static String refImage = "refImage";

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
        // Like the avatar check, this registration step runs without a token.
        return false;
    }

    @Override
    public String API_NAME() {
        // The class name says remake, but the request goes to the checkLiveness endpoint, so
        // search by this string when you trace the server side.
        return "mtop.lanlan.user.face.reguser.checkLiveness";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CheckFaceRemakeVO acquireVO(Map parameter, Map authMap) {
        // Unlike the avatar check, this uses the default three-argument helper, with no explicit
        // limits.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // No error branch, so a failed check reaches the caller only through the returned VO.
        return BaseVO.createVOByMtopResponse(CheckFaceRemakeVO.class, mtopResponse);
    }

}
