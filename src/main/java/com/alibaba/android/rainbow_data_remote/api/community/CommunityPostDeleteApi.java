/*
 * Describes the POST endpoint mtop.lanlan.community.post.deletePost, version 1.0, and fetches its
 * reply as a CommunityPostDeleteVO. It needs a token but no ecode or session. acquireVO passes
 * this descriptor and the caller's maps to ApiRequestUtils.apiRequestSync, and BaseVO builds the
 * VO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostDeleteVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Description:  删除帖子
 *
 */
public class CommunityPostDeleteApi implements BaseApi, IVOAcquire<CommunityPostDeleteVO> {
    /**
     * Its value is postId, while CommunityPostShareUrlGetApi maps its postId constant to id. A map
     * built for one of these calls therefore does not suit the other.
     */
    public static final String postId = "postId";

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
        return "mtop.lanlan.community.post.deletePost";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityPostDeleteVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(CommunityPostDeleteVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
