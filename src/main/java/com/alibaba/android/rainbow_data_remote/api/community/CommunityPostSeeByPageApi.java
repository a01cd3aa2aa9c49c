/*
 * Describes the POST endpoint mtop.lw.rainbow.community.post.seeByPage, version 1.0, and fetches
 * one page of posts as a CommunityPostSeeByPageVO. It needs a token only. acquireVO sends this
 * descriptor with the params and headers maps through ApiRequestUtils.apiRequestSync and converts
 * the reply with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityPostSeeByPageApi implements BaseApi, IVOAcquire<CommunityPostSeeByPageVO> {
    /**
     * senderId picks whose posts are paged. The other three keys share their spelling with
     * CommunityFeedSeeByPageApi, so that call's paging values fit here unchanged.
     */
    public static final String senderId = "senderId";
    public static final String timestamp = "timestamp";
    public static final String cursor = "cursor";
    public static final String pageSize = "pageSize";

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

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.post.seeByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityPostSeeByPageVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(CommunityPostSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
