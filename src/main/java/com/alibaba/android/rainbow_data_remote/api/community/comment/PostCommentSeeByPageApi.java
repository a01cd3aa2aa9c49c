/*
 * Wraps the paged comment fetch for a post. The getters give the name, version "1.0" and POST,
 * with the token flag set and the ecode and session flags off. acquireVO forwards the caller's
 * maps and builds a PostCommentSeeByPageVO. The keys POST_ID, GMT_CREATE and LIMIT match those of
 * RefreshPostCommentApi, which targets a different API name and VO.
 */
package com.alibaba.android.rainbow_data_remote.api.community.comment;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.PostCommentSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostCommentSeeByPageApi implements BaseApi, IVOAcquire<PostCommentSeeByPageVO> {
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
    public PostCommentSeeByPageVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(PostCommentSeeByPageVO.class
                , ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postcomment.getCommentsByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    public static final String POST_ID = "postId";
    public static final String GMT_CREATE = "gmtCreate";
    public static final String LIMIT = "limit";
}
