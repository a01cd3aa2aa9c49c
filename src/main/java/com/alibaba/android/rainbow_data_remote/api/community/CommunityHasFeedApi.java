/*
 * Describes the POST endpoint mtop.lw.rainbow.community.aoiFeed.isAoiHasFeed, version 1.0, and
 * fetches its reply as a CommunityHasFeedVO. The flags ask for a token only. acquireVO hands this
 * descriptor and the caller's maps to ApiRequestUtils.apiRequestSync and builds the VO from the
 * response through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityHasFeedVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityHasFeedApi implements BaseApi, IVOAcquire<CommunityHasFeedVO> {
    /**
     * The sole declared key. Its value matches the aoiId key of CommunityFeedSeeByPageApi, so the
     * same map entry works for both calls.
     */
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
        return "mtop.lw.rainbow.community.aoiFeed.isAoiHasFeed";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityHasFeedVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityHasFeedVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
