/*
 * Describes the POST endpoint mtop.lanlan.community.userpost.getUserPostWithFaceByTimeDesc,
 * version 1.0, and fetches a user's face posts as a GetUserFacePostsVO. Only the token flag is set
 * true. acquireVO sends this descriptor and the caller's maps through
 * ApiRequestUtils.apiRequestSync and builds the VO from the reply with BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserFacePostsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 按时间倒序获取用户上传大头贴
 */
public class CommunityGetUserFacePostsApi implements BaseApi, IVOAcquire<GetUserFacePostsVO> {
    /**
     * The viewed user is keyed as beViewedUid here, while CommunityGetUserLivePostsApi keys its
     * user as uid. A params map built for one of these calls therefore lacks the other's user key,
     * even though both share createTime and limit.
     */
    public static final String beViewedUid = "beViewedUid";
    public static final String createTime = "createTime";
    public static final String limit = "limit";


    @Override
    public boolean NEED_TOKEN() {
        return true;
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
    public String API_NAME() {
        return "mtop.lanlan.community.userpost.getUserPostWithFaceByTimeDesc";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public GetUserFacePostsVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(GetUserFacePostsVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
