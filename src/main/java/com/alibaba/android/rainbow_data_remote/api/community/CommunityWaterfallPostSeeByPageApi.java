/*
 * Wraps mtop.lanlan.community.userpost.getUserWaterfallPostsByTime, a POST at version 1.0 that
 * needs a token but no ecode or session. acquireVO sends this object with the caller's maps
 * through ApiRequestUtils.apiRequestSync and turns the returned response into a
 * CommunityWaterfallPostVO via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityWaterfallPostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 根据时间翻页请求用户帖子列表
 */
public class CommunityWaterfallPostSeeByPageApi implements BaseApi, IVOAcquire<CommunityWaterfallPostVO> {

    /**
     * The six constants below are the dataMap keys for this request; acquireVO does not fill them
     * in, so the caller supplies every value.
     */
    public static final String senderId = "senderId";
    public static final String aoiIdExt = "aoiIdExt";
    public static final String timeLine = "timeLine";
    public static final String queryType = "queryType";
    /**
     * The Java names paramA and paramS map to the short keys "a" and "s"; the strings sent are
     * those short values.
     */
    public static final String paramA = "a";
    public static final String paramS = "s";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userpost.getUserWaterfallPostsByTime";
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
     * Paging state is not kept here: each call sends only what the caller's dataMap holds for the
     * time line and other keys.
     */
    @Override
    public CommunityWaterfallPostVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(CommunityWaterfallPostVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }

}
