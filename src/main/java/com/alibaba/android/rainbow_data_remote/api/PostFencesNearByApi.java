/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * passes this instance and both parameter maps to ApiRequestUtils.apiRequestSync, then builds a
 * PostFencesNearByVO from the response. The three key constants are plain strings for the callers'
 * maps.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostFencesNearByVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostFencesNearByApi implements BaseApi, IVOAcquire<PostFencesNearByVO> {
    /**
     * These keys spell coordinates as lng and lat, the same as PostLocationNearByPostApi.
     * SearchPoiNearByApi uses longitude and latitude instead.
     */
    public static final String lngKey = "lng";
    public static final String latKey = "lat";
    public static final String distanceKey = "distance";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostFencesNearByVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(PostFencesNearByVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.lbs.aoi.nearby";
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
    public String VERSION() {
        return "1.0";
    }


}
