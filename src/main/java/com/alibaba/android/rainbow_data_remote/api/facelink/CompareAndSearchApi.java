/*
 * Searches for a matching face by posting a uid, coordinates, an area id and a Base64 face image
 * with a token, and returns a UserFaceSearchVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 比对人脸搜索
 */
public class CompareAndSearchApi implements BaseApi, IVOAcquire<UserFaceSearchVO> {

    //===================================================================================================
    public final static String uid = "uid";
    /**
     * The coordinate and area keys repeat AddFaceApi's strings, so one location map can feed both
     * calls.
     */
    public final static String lng = "lng";
    public final static String lat = "lat";
    public final static String aoiId = "aoiId";
    /**
     * The face goes inline as Base64 text under this key, whereas AddFaceApi sends an image
     * address instead.
     */
    public final static String faceBase64 = "faceBase64";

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
        // A token is needed, like the add-face call in the same user.face namespace.
        return true;
    }

    @Override
    public String API_NAME() {
        // Among the face classes here, this one's return type is not named after its own class.
        return "mtop.lw.rainbow.user.face.compareAndSearch";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public UserFaceSearchVO acquireVO(Map parameter, Map authMap) {
        // The map, including a Base64 image that may be large, is forwarded unchanged, and the
        // call waits for the answer.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        return BaseVO.createVOByMtopResponse(UserFaceSearchVO.class, mtopResponse);
    }

}
