/*
 * Wraps mtop.lanlan.community.userfeed.getFeedAoiPosts as a POST at version 1.0 with a token and
 * no ecode or session. It declares no parameter keys, so the request holds only the caller's
 * dataMap. acquireVO sends it through ApiRequestUtils.apiRequestSync and builds a FeedAoiPostsVO
 * from the response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.FeedAoiPostsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FeedAoiPostsApi implements BaseApi, IVOAcquire<FeedAoiPostsVO> {
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfeed.getFeedAoiPosts";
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
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * Result is ready only after the request has come back; the maps pass through unchanged.
     */
    @Override
    public FeedAoiPostsVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(FeedAoiPostsVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
