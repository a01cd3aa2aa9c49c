/*
 * Describes the comment-refresh call to the request helpers and runs it. The getters set the name,
 * version "1.0" and POST, require a token, and leave ecode and session off. acquireVO sends the
 * caller's maps and turns the response into a RefreshPostCommentVO. Its key constants equal those
 * of PostCommentSeeByPageApi, so one params map shape serves both classes.
 */
package com.alibaba.android.rainbow_data_remote.api.community.comment;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.RefreshPostCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 请求刷新帖子评论接口
 */
public class RefreshPostCommentApi implements BaseApi, IVOAcquire<RefreshPostCommentVO> {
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
    public RefreshPostCommentVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(RefreshPostCommentVO.class
                , ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postcomment.getCommentsWithCountByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    public static final String POST_ID = "postId";
    public static final String GMT_CREATE = "gmtCreate";
    public static final String LIMIT = "limit";
}
