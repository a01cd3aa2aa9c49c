/*
 * Describes the POST endpoint mtop.lanlan.community.post.getOnePostDetail, version 1.0, and
 * fetches one post as a CommunityPostSeeOnePostVO. It asks for a token but no ecode or session.
 * acquireVO hands this descriptor and both caller maps to ApiRequestUtils.apiRequestSync and
 * builds the VO through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityPostSeeOnePostApi implements BaseApi, IVOAcquire<CommunityPostSeeOnePostVO> {
    /**
     * The only declared key, whose value is postId, the same spelling used by the delete and
     * like-comment calls.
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
        return "mtop.lanlan.community.post.getOnePostDetail";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityPostSeeOnePostVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(CommunityPostSeeOnePostVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
