/*
 * Declares the call mtop.lanlan.community.userfriendpost.getUserFriendPostByTimeDesc, version 1.0,
 * POST with a token, and returns its response as a GetPostListVO; requests take only timeBorder
 * and limit keys.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Implements both the descriptor and the fetcher, so one instance is all acquireVO needs.
 */
public class GetUserFriendPostApi implements BaseApi,IVOAcquire<GetPostListVO>{

    /**
     * 参数
     */
    public static final String timeBorderParam = "timeBorder";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfriendpost.getUserFriendPostByTimeDesc";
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
        // POST is the method here, as for every call shown in this package.
        return MethodEnum.POST;
    }

    @Override
    public GetPostListVO acquireVO(Map pathMap, Map queryMap) {
        // The class literal GetPostListVO.class must match the type argument on IVOAcquire.
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
