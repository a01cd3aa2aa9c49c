/*
 * Runs a POST search request like UserFaceSearchApi and parses the result into the same
 * UserFaceSearchVO type. It differs in using its own API name, an extra inviteCode key and
 * explicit timeouts. Both classes set NEED_TOKEN to false and implement IDisableLog.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IDisableLog;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserFaceSearchForRegisterApi implements BaseApi, IVOAcquire<UserFaceSearchVO>, IDisableLog {
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.searchForRegister";
    }

    public String VERSION() {
        return "1.0";
    }

    public boolean NEED_ECODE() {
        return false;
    }

    public boolean NEED_SESSION() {
        return false;
    }

    public boolean NEED_TOKEN() {
        return false;
    }

    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    public final static String FACE_URL = "faceUrl";
    public final static String FACE_BASE64 = "faceBase64";
    public final static String TOP_COUNT = "topCount";
    public final static String THRESHOLD = "threshold";
    public final static String SELF_UID = "selfUid";
    public final static String LNG = "lng";
    public final static String LAT = "lat";
    public final static String AOI_ID = "aoiId";
    /**
     * This is the only key absent from UserFaceSearchApi; the other eight match it string for
     * string.
     */
    public final static String INVITE_CODE = "inviteCode";

    @Override
    public UserFaceSearchVO acquireVO(Map params, Map context) {
        // Connect and socket timeouts of 5000 each go to the five-argument apiRequestSync
        // overload. The other API classes here use the three-argument one instead. The unit of
        // these values is whatever that overload defines.
        int connectTimeout = 5000;
        int socketTimeout = 5000;
        return BaseVO.createVOByMtopResponse(UserFaceSearchVO.class, ApiRequestUtils.apiRequestSync(this, params, context, connectTimeout, socketTimeout));
    }
}
