/*
 * Declares the call mtop.lanlan.community.userfeed.getLiveUserFeed, version 1.0, POST with a
 * token, and converts its response into a LiveFeedVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.LiveFeedVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Unlike the other calls here, no key constants are declared; any keys the caller puts in the maps
 * come from elsewhere.
 */
public class LiveUserFeedApi implements BaseApi, IVOAcquire<LiveFeedVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfeed.getLiveUserFeed";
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

    @Override
    public LiveFeedVO acquireVO(Map pathMap, Map queryMap) {
        // Both maps are passed to the request helper unchanged and the response is mapped onto
        // LiveFeedVO.
        return BaseVO.createVOByMtopResponse(
                LiveFeedVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }
}
