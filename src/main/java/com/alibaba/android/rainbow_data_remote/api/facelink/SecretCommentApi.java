/*
 * Fetches invisible comments for a referenced item, calling comment.getInvisibleComment by POST
 * and returning SecretCommentVO. The referId and commentType key strings are the same ones
 * SendCommentApi declares, so the two classes name a comment target the same way.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SecretCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 请求不可见的评论
 */
public class SecretCommentApi implements BaseApi, IVOAcquire<SecretCommentVO> {

    public static final String REFER_ID = "referId";
    public static final String COMMENT_TYPE = "commentType";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SecretCommentVO acquireVO(Map params, Map extParams) {
        // There is no error branch here, so whatever createVOByMtopResponse yields for a failed
        // response is what the caller gets.
        return BaseVO.createVOByMtopResponse(SecretCommentVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.comment.getInvisibleComment";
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
    public String VERSION() {
        return "1.0";
    }
}
