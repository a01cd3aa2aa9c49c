/*
 * Describes one remote call that sends a community post and turns its response into a PublishVO.
 * The overridden methods give the call's fixed settings: its API name, version "1.0", the POST
 * method, a token but no session and no ecode. acquireVO passes this descriptor and the caller's
 * two maps to ApiRequestUtils.apiRequestSync. It then wraps the returned response with
 * BaseVO.createVOByMtopResponse. The public KEY_ constants are parameter names that callers can
 * use as keys in those maps.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.PublishVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PublishApi implements BaseApi, IVOAcquire<PublishVO> {
    private static final String TAG = PublishApi.class.getSimpleName();

    /**
     * General post fields. The class never reads these keys itself, so the maps given to acquireVO
     * decide which fields are sent.
     */
    public static final String KEY_IMPRESSION_REFER_ID = "impReferId";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_OTHER_CONTENT_TYPE = "otherContentType";
    public static final String KEY_STATE = "state";
    public static final String KEY_PICTURE_CONTENT = "pictureContent";
    public static final String KEY_AT_USER = "atUsers";

    /**
     * Location fields: a fence name and value, plus coordinates.
     */
    public static final String KEY_GEO_FENCING_NAME = "geoFencingName";
    public static final String KEY_GEO_FENCING = "geoFencing";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    /**
     * Video fields: cover image, size, duration and address.
     */
    public static final String KEY_VIDEO_COVER_IMG_URL = "videoCoverImgURL";
    public static final String KEY_VIDEO_WIDTH = "videoWidth";
    public static final String KEY_VIDEO_HEIGHT = "videoHeight";
    public static final String KEY_VIDEO_DURATION = "videoDuration";
    public static final String KEY_VIDEO_URL = "videoURL";

    /**
     * Star-post fields. Note that the value of KEY_STAR_POST_LABELS has no starPost prefix.
     */
    public static final String KEY_STAR_POST_STAR_URL = "starPostStarURL";
    public static final String KEY_STAR_POST_USER_URL = "starPostUserURL";
    public static final String KEY_STAR_POST_USER_NAME = "starPostUserName";
    public static final String KEY_STAR_POST_STAR_NAME = "starPostStarName";
    public static final String KEY_STAR_POST_PIC_URL = "starPostPicURL";
    public static final String KEY_STAR_POST_PIC_HEIGHT = "starPostPicHeight";
    public static final String KEY_STAR_POST_PIC_WIDTH = "starPostPicWidth";
    public static final String KEY_STAR_POST_FACE_SCORE = "starPostFaceScore";
    public static final String KEY_STAR_POST_FACE_AGE = "starPostFaceAge";
    public static final String KEY_STAR_POST_SIMILAR = "starPostSimiler";
    public static final String KEY_STAR_POST_LABELS = "labels";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.post.send";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public PublishVO acquireVO(Map params, Map extraParams) {
        return BaseVO.createVOByMtopResponse(PublishVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
