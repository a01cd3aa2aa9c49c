/*
 * Holds the settings for one mtop call and performs it. Name, version 1.0, POST, token on, session
 * and ecode off. acquireVO passes this object with the caller's maps to apiRequestSync and builds
 * a GetPostListVO, the same result class that ViewMoreUserMixFeedsApi returns.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ViewUserMixFeedsHistoryApi implements BaseApi,IVOAcquire<GetPostListVO>{

    /**
     * Key names for a last refreshed post id and a limit; neither is read in this class, so the
     * caller's body map decides what is included.
     */
    public static final String lastRefreshPostIdKey = "lastRefreshPostId";
    public static final String limitKey ="limit";


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.usermixfeedhistory.viewUserMixFeedHistory";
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
     * The class literal passed here makes BaseVO build a GetPostListVO from the response object.
     */
    @Override
    public GetPostListVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
