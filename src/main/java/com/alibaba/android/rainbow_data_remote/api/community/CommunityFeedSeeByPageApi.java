/*
 * Describes one remote endpoint that reads the community feed page by page, and fetches its reply
 * as a CommunityFeedSeeByPageVO. The overrides make it a POST to
 * mtop.lw.rainbow.community.feed.seeFeedByPage, version 1.0, that asks for a token but neither
 * ecode nor session. acquireVO hands this descriptor and the caller's two maps to
 * ApiRequestUtils.apiRequestSync, then BaseVO builds the typed result from that response.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityFeedSeeByPageApi implements BaseApi, IVOAcquire<CommunityFeedSeeByPageVO> {
    /**
     * Each key's string value equals its constant name. timestamp, cursor and pageSize are the
     * same spellings that CommunityPostSeeByPageApi declares, so paging values built for one call
     * carry over unchanged to the other.
     */
    public static final String timestamp = "timestamp";
    public static final String cursor = "cursor";
    public static final String pageSize = "pageSize";
    public static final String aoiId = "aoiId";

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
        return "mtop.lw.rainbow.community.feed.seeFeedByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityFeedSeeByPageVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityFeedSeeByPageVO.class,
                ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
