/*
 * Declares the call mtop.lanlan.community.userrecommendfeed.getRecommendFeedByPost, version 1.0,
 * POST with a token only, and returns its response as a GetPostListVO, the same result type
 * several neighbouring feed calls use.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetSensePostByRankApi implements BaseApi, IVOAcquire<GetPostListVO> {

    /**
     * 参数
     */
    public static final String postIdParam = "postId";
    /**
     * These are the key strings for the request maps; the call itself is chosen only by API_NAME,
     * whatever the class is named.
     */
    public static final String cursorParam = "cursor";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userrecommendfeed.getRecommendFeedByPost";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
        // Of the three requirement flags only the token is asked for; ecode and session stay off.
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetPostListVO acquireVO(Map pathMap, Map queryMap) {
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
