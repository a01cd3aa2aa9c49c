/*
 * Declares the call mtop.lanlan.community.mainpage.getHeader, version 1.0, POST with a token, and
 * converts its response into a HomePageHeadVO; requests use lat and lng keys.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.HomePageHeadVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * The class name is spelled HomePageHeadAPi; references must use that exact spelling.
 */
public class HomePageHeadAPi implements BaseApi, IVOAcquire<HomePageHeadVO> {

    /**
     * 参数
     */

    public static final String latParam = "lat";
    /**
     * lat and lng are separate keys, matching GetSpotHeaderApi rather than the single loc key of
     * the feed and live-state calls.
     */
    public static final String lngParam = "lng";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.mainpage.getHeader";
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
    public HomePageHeadVO acquireVO(Map pathMap, Map queryMap) {
        // The conversion type HomePageHeadVO must match the IVOAcquire type argument.
        return BaseVO.createVOByMtopResponse(
                HomePageHeadVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }
}
