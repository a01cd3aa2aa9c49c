/*
 * Pages through a user's past comments with a token-bearing POST to seeByPage, driven by
 * timestamp, cursor, page size, referId and commentType entries, and returns a CommentListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CommentListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 历史评论列表
 */
public class CommentListApi implements BaseApi, IVOAcquire<CommentListVO> {

    //===================================================================================================
    public final static String timestamp = "timestamp";
    /**
     * A cursor is sent alongside a timestamp, so the caller keeps the paging position between
     * requests; this class stores no state.
     */
    public final static String cursor = "cursor";
    /**
     * The size is read from the map only, never filled in by this class.
     */
    public final static String pageSize = "pageSize";
    public final static String referId = "referId";
    /**
     * These two keys pick whose comments and which kind, and they are passed through without any
     * check.
     */
    public final static String commentType = "commentType";

    /**
     * acquireVO never adds this value of 20 to the map on its own; it takes effect only if a
     * caller places it under the pageSize key.
     */
    public final static long defaultPageSize = 20L;

    //===================================================================================================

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
        // A token is required, so this listing is bound to the caller, unlike the tokenless
        // resource listings.
        return true;
    }

    @Override
    public String API_NAME() {
        // The endpoint sits in community.personComment, apart from the label endpoints.
        return "mtop.lw.rainbow.community.personComment.seeByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommentListVO acquireVO(Map parameter, Map authMap) {
        // Each page is one request that waits here, so fetching several pages means several calls
        // in a row.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // An empty page or a failure comes back only as the VO, with no handling here.
        return BaseVO.createVOByMtopResponse(CommentListVO.class, mtopResponse);
    }

}
