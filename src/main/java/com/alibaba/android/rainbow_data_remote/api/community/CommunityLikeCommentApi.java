/*
 * Describes the POST endpoint mtop.lanlan.community.postcommentscore.addScore, version 1.0, and
 * fetches its reply as a CommunityLikeCommentVO. The flags ask for a token only. acquireVO routes
 * this descriptor and the params and headers maps through ApiRequestUtils.apiRequestSync and
 * converts the reply with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityLikeCommentApi implements BaseApi, IVOAcquire<CommunityLikeCommentVO> {
    /**
     * Both a post key and a comment key are declared, with values equal to their names; this class
     * does not check that either key is present.
     */
    public static final String postId = "postId";
    public static final String commentId = "commentId";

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
        return "mtop.lanlan.community.postcommentscore.addScore";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityLikeCommentVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(CommunityLikeCommentVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
