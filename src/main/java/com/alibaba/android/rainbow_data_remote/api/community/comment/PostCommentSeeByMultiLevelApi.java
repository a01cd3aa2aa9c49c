/*
 * Describes a paged multi-level comment fetch to the request helpers and runs it. The getters
 * supply the name, version "1.0" and POST, and require a token with ecode and session off.
 * acquireVO sends the caller's maps and maps the response onto PostCommentSeeByMultiLevelVO.
 * POST_ID, PARENT_ID and CURSOR are the parameter key strings.
 */
package com.alibaba.android.rainbow_data_remote.api.community.comment;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.comment.PostCommentSeeByMultiLevelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostCommentSeeByMultiLevelApi implements BaseApi, IVOAcquire<PostCommentSeeByMultiLevelVO> {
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
    public PostCommentSeeByMultiLevelVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(PostCommentSeeByMultiLevelVO.class
                , ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postcomment.getMultiLevelCommentsByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    public static final String POST_ID = "postId";
    public static final String PARENT_ID = "parentId";
    public static final String CURSOR = "cursor";
}
