/*
 * Sends a new comment through personComment.send and returns the reply as SendCommentVO. The
 * caller fills the params map with the comment type, the referenced item, the text, a parent
 * comment id and the secret flag. The class itself only supplies the endpoint, version, POST
 * method and flags.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SendCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 发送新的评论
 */
public class SendCommentApi implements BaseApi, IVOAcquire<SendCommentVO> {

    public static final String COMMENT_TYPE = "commentType";
    public static final String REFER_ID = "referId";
    public static final String CONTENT = "content";
    public static final String FATHER_COMMENT_ID = "fatherCommentId";
    public static final String SECRET = "secret";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SendCommentVO acquireVO(Map params, Map extParams) {
        // Follows the same flow as the other classes here: one helper call and one VO conversion,
        // with no retry.
        return BaseVO.createVOByMtopResponse(SendCommentVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.personComment.send";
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
