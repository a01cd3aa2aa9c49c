/*
 * Describes the comment-removal call to the request helpers and runs it. The getters fix the name,
 * version "1.0" and POST, with the token flag set and the ecode and session flags cleared.
 * acquireVO sends the call with the caller's maps and wraps the response as a CommentDeleteVO.
 * POST_ID and COMMENT_ID hold the parameter key strings a caller puts in the params map.
 */
package com.alibaba.android.rainbow_data_remote.api.community.comment;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentDeleteVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 移除评论或子评论
 */
public class CommentDeleteApi implements BaseApi, IVOAcquire<CommentDeleteVO> {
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

    @Override
    public CommentDeleteVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(CommentDeleteVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postcomment.removeComment";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    /**
     * 帖子id
     */
    public static final String POST_ID = "postId";
    /**
     * 需要删除的评论或子评论id
     */
    public static final String COMMENT_ID = "commentId";
}
