/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * runs it through ApiRequestUtils.apiRequestSync and converts the response into a PublishVO. Its
 * key constants match PublishApiBackup's one for one, value for value, and it returns the same VO
 * type. Only the string from API_NAME tells the two classes apart, so a key edit in one does not
 * change the other.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.PublishVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PublishMixApiBackup implements BaseApi, IVOAcquire<PublishVO> {
    /**
     * These are public static final Strings, so the compiler copies each value into every class
     * that reads it. Changing one means recompiling those classes, and the matching constant in
     * PublishApiBackup stays as it was.
     */
    public static final String starPostFaceScoreKey = "starPostFaceScore";
    public static final String labelsKey = "labels";
    public static final String poiNameKey = "poiName";
    public static final String moodIconKey = "moodIcon";
    public static final String moodContentKey = "moodContent";
    public static final String weatherKey = "weather";
    public static final String cutOffMinutesKey = "cutOffMinutes";
    public static final String contentKey = "content";
    public static final String otherContentTypeKey = "otherContentType";
    public static final String longitudeKey = "longitude";
    public static final String latitudeKey = "latitude";
    public static final String geoFencingKey = "geoFencing";
    public static final String stateKey = "state";
    public static final String geoFencingNameKey = "geoFencingName";
    public static final String pictureContentKey = "pictureContent";
    /**
     * mixContentKey and pictureContentKey both exist here, as in PublishApiBackup. The class
     * itself never reads either key; only callers can.
     */
    public static final String mixContentKey = "mixContent";
    public static final String videoUrlKey = "videoURL";
    public static final String videoDurationKey = "videoDuration";
    public static final String videoWidthKey = "videoWidth";
    public static final String videoHeightKey = "videoHeight";
    public static final String videoCoverImgUrlKey = "videoCoverImgURL";
    public static final String atUsersKey = "atUsers";
    public static final String impReferIdKey = "impReferId";

    public static final String starPostPicUrlKey = "starPostPicURL";
    public static final String starPostPicHeightKey = "starPostPicHeight";
    public static final String starPostPicWidthKey = "starPostPicWidth";


    /**
     * The star-post keys repeat values from NewPostApiExtras, including starPostSimiler spelled
     * exactly as written there.
     */
    public static final String starPostUserUrlKey = "starPostUserURL";
    public static final String starPostStarUrlKey = "starPostStarURL";
    public static final String starPostUserNameKey = "starPostUserName";
    public static final String starPostStarNameKey = "starPostStarName";
    public static final String starPostSimilerKey = "starPostSimiler";
    public static final String starPostFaceAgeKey = "starPostFaceAge";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PublishVO acquireVO(Map urlParams, Map postParams) {
        // The class literal decides the type createVOByMtopResponse returns, and it has to stay
        // PublishVO to match the generic parameter.
        return BaseVO.createVOByMtopResponse(PublishVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.post.sendPostMix";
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
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


}
