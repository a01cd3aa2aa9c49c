/*
 * Wraps one mtop endpoint as a POST call with a token and no session or ecode. acquireVO sends the
 * caller's body and header maps through ApiRequestUtils and reads the reply into GetPostListVO.
 * That result type is shared with ViewUserMixFeedsHistoryApi, so callers of both receive the same
 * class.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ViewMoreUserMixFeedsApi implements BaseApi,IVOAcquire<GetPostListVO>{

    /**
     * Key name for a list of post ids; the body map is forwarded as given, so the caller adds this
     * entry.
     */
    public static final String postIdsKey = "postIds";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.usermixfeed.viewMoreUserMixFeed";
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
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The response is parsed only after the request call returns, since that call is evaluated
     * first as an argument.
     */
    @Override
    public GetPostListVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
