/*
 * Runs the remote call mtop.lw.rainbow.community.personComment.delete, version 1.0, over POST.
 * acquireVO hands this descriptor and the two caller-built maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then turns the response into a DeleteCommentVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteCommentVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//删除我的评论
public class DeleteCommentApi implements BaseApi, IVOAcquire<DeleteCommentVO> {

    /**
     * Key literals commentId and referId; acquireVO never reads them and forwards both maps
     * exactly as the caller filled them.
     */
    public final static String commentId = "commentId";
    public final static String referId = "referId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.personComment.delete";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * Only the token flag is true here; the session and ecode flags are false.
     */
    @Override
    public boolean NEED_TOKEN(){
        return true;
    }

    @Override
    public DeleteCommentVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DeleteCommentVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
