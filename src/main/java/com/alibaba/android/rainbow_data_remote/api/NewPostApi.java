/*
 * Describes a token-requiring POST MTOP call, version 1.0, whose reply becomes PublishVO. The
 * class publishes twenty-one key strings covering content, location and address, visibility, story
 * and topic fields. acquireVO reads none of them and forwards params and extra unchanged to the
 * request helper, and BaseVO builds the result from the response.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.PublishVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class NewPostApi implements BaseApi, IVOAcquire<PublishVO> {

    private static final String TAG = "NewPostApi";

    /*---请求参数KEY---*/
    public static final String HAS_POST = "hasPost";

    public static final String CONTENT = "content";

    /**
     * OTHER_CONTENT_TYPE and OTHER_CONTENT_DETAIL are separate keys, and this class enforces no
     * link between them.
     */
    public static final String OTHER_CONTENT_TYPE = "otherContentType";

    public static final String OTHER_CONTENT_DETAIL = "otherContentDetail";

    /**
     * These location and address keys hold the same strings as the matching constants in
     * CreateCustomPoiApi, which lacks only the POI id.
     */
    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public static final String AOI_ID = "aoiId";

    public static final String AOI_NAME = "aoiName";

    public static final String POI_ID = "poiId";

    public static final String POI_NAME = "poiName";

    public static final String COUNTRY = "country";

    public static final String PROVINCE = "province";

    public static final String CITY = "city";

    public static final String DISTRICT = "district";

    public static final String TOWNSHIP = "township";

    /**
     * This class applies no range or default to this value.
     */
    public static final String CUT_OFF_MINUTES = "cutOffMinutes";

    public static final String VISIBLE = "visible";

    public static final String IS_LIVE = "isLive";

    public static final String STORY_ID = "storyId";

    public static final String SEND_TO_DING_TALK = "sendToDingTalk";

    public static final String TOPIC_ID = "topicId";


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.post.newPostWithScore";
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

    /**
     * The second map, named extra, fills the configs slot of IVOAcquire and of the helper call.
     */
    @Override
    public PublishVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(PublishVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
