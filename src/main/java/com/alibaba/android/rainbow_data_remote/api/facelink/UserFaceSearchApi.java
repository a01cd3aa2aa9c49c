/*
 * Describes and runs a POST face search request and parses the result into a UserFaceSearchVO.
 * Unlike the bind calls in this package, NEED_TOKEN returns false. The class also implements
 * IDisableLog, which adds no members of its own here.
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

public class UserFaceSearchApi implements BaseApi, IVOAcquire<UserFaceSearchVO>, IDisableLog {
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.search";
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

    /**
     * These are the keys callers use in params for this search, and acquireVO does not check which
     * of them are present. UserFaceSearchForRegisterApi repeats the same eight strings and adds
     * inviteCode, so a change here should be mirrored there.
     */
    public final static String FACE_URL = "faceUrl";
    public final static String FACE_BASE64 = "faceBase64";
    public final static String TOP_COUNT = "topCount";
    public final static String THRESHOLD = "threshold";
    public final static String SELF_UID = "selfUid";
    public final static String LNG = "lng";
    public final static String LAT = "lat";
    public final static String AOI_ID = "aoiId";

    @Override
    public UserFaceSearchVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(UserFaceSearchVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
