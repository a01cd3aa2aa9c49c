/*
 * Declares the call mtop.lanlan.community.userstory.getPostByStoryId, version 1.0, POST with a
 * token, and converts its response into a GetStoryPostListVO; callers supply storyId, gmtCreate
 * and limit through the acquireVO maps.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.GetStoryPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetStoryPostListApi implements BaseApi, IVOAcquire<GetStoryPostListVO> {

    /**
     * 参数
     */
    public static final String storyIdParam = "storyId";
    /**
     * gmtCreate is the time key this call uses, where other calls here use createTime or
     * timeBorder, so keys are not interchangeable between classes.
     */
    public static final String gmtCreateParam = "gmtCreate";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userstory.getPostByStoryId";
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
    public GetStoryPostListVO acquireVO(Map pathMap, Map queryMap) {
        // The class literal fixes the result type and must agree with
        // IVOAcquire<GetStoryPostListVO>.
        return BaseVO.createVOByMtopResponse(
                GetStoryPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
