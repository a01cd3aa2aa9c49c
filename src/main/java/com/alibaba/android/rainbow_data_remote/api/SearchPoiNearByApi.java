/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * sends it and converts the response into a GetPoiNearByVO. The seven key constants are plain
 * strings for callers to use as map keys.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.GetPoiNearByVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SearchPoiNearByApi implements BaseApi, IVOAcquire<GetPoiNearByVO> {
    /**
     * Coordinates are keyed longitude and latitude here, while PostFencesNearByApi and
     * PostLocationNearByPostApi use lng and lat for their coordinates. Only distance has the same
     * key value in all three classes.
     */
    public static final String keywordKey = "keyword";
    public static final String longitudeKey = "longitude";
    public static final String latitudeKey = "latitude";
    public static final String distanceKey = "distance";
    public static final String gaodeOffsetKey = "gaodeOffset";
    public static final String customOffsetKey = "customOffset";
    public static final String pageNumKey = "pageNum";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The return type is GetPoiNearByVO, whose name differs from this class's. It has to match
     * both the generic parameter and the class literal passed to createVOByMtopResponse.
     */
    @Override
    public GetPoiNearByVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(GetPoiNearByVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.searchPoi";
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
