/*
 * Performs one POST call under a fixed name at version 1.0, with only the token flag set, and
 * returns the parsed result as a UserFaceBindVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceBindVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserFaceBindApi implements BaseApi, IVOAcquire<UserFaceBindVO>  {
    public String API_NAME() {
        return  "mtop.lw.rainbow.user.face.bind";
    }
    public String VERSION() {
        return  "1.0";
    }
    public boolean NEED_ECODE() {
        return  false;
    }
    public boolean NEED_SESSION() {
        return  false;
    }
    public boolean NEED_TOKEN() {
        return  true;
    }
    public MethodEnum METHOD() {
        return  MethodEnum.POST;
    }

    public final static String FACE_URL = "faceUrl";

    @Override
    public UserFaceBindVO acquireVO(Map params, Map context) {
        // params and context are raw maps passed unchanged to apiRequestSync, so nothing here
        // checks that a FACE_URL entry was supplied. Whatever the request returns goes to
        // createVOByMtopResponse with UserFaceBindVO.class.
        return BaseVO.createVOByMtopResponse(UserFaceBindVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
