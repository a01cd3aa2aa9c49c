/*
 * Describes and runs one POST request and parses its response into a UserFaceBindExistVO. The
 * descriptor methods return constants, so an instance holds no state and can be reused.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceBindExistVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserFaceBindExistApi implements BaseApi, IVOAcquire<UserFaceBindExistVO>  {
    public String API_NAME() {
        return  "mtop.lw.rainbow.user.face.exists.bind";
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

    /**
     * The key is "faceID" with upper-case ID, unlike the "faceUrl" key of the bind call. Callers
     * must use this exact string in params, because acquireVO forwards the map without touching
     * it.
     */
    public final static String FACE_ID = "faceID";

    @Override
    public UserFaceBindExistVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(UserFaceBindExistVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
