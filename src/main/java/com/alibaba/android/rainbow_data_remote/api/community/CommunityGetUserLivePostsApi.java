/*
 * Describes the POST endpoint mtop.lanlan.community.livepost.getLivePostsByTimeDesc, version 1.0,
 * and fetches a user's live posts as a GetUserLivePostsVO. It needs a token but no ecode or
 * session. acquireVO routes this descriptor and the caller's maps through
 * ApiRequestUtils.apiRequestSync, and BaseVO turns the response into the VO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserLivePostsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 按时间倒序获取用户上传Live
 */
public class CommunityGetUserLivePostsApi implements BaseApi, IVOAcquire<GetUserLivePostsVO> {
    /**
     * Paging here uses createTime and limit, the same spellings as the face-post call, not the
     * timestamp, cursor and pageSize keys of the feed and post pages.
     */
    public static final String uid = "uid";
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
        return "mtop.lanlan.community.livepost.getLivePostsByTimeDesc";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public GetUserLivePostsVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(GetUserLivePostsVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));

    }
}
