/*
 * Declares the call mtop.lanlan.community.userpost.getUserPostByVisibleAndTimeDesc, version 1.0,
 * POST with a token, and converts its response into a GetUserPostByTimeDescVO. It declares the
 * most request keys among these calls: beViewedUid, createTime, aoiId, limit and visible.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetUserPostByTimeDescVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetUserPostByTimeDescApi implements BaseApi, IVOAcquire<GetUserPostByTimeDescVO> {

    /**
     * 参数
     */
    public static final String beViewedUidParam = "beViewedUid";
    public static final String createTimeParam = "createTime";
    public static final String aoiIdParam = "aoiId";
    public static final String limitParam = "limit";
    /**
     * The endpoint name includes Visible, which the class and result type names leave out;
     * API_NAME decides which call is made.
     */
    public static final String visibleParam = "visible";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userpost.getUserPostByVisibleAndTimeDesc";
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
    public GetUserPostByTimeDescVO acquireVO(Map pathMap, Map queryMap) {
        // The result type here is a dedicated GetUserPostByTimeDescVO rather than the shared
        // GetPostListVO.
        return BaseVO.createVOByMtopResponse(
                GetUserPostByTimeDescVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
