/*
 * Declares the call mtop.lanlan.community.recommspot.getSpotHeader, version 1.0, POST with a
 * token, and converts its response into a SpotHeaderVO; four key constants, poiId, aoiId, lat and
 * lng, name the request values.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.SpotHeaderVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetSpotHeaderApi implements BaseApi, IVOAcquire<SpotHeaderVO> {

    /**
     * 参数
     */
    public static final String poiIdParam = "poiId";

    /**
     * lat and lng are separate keys here, while some other calls in this package take a single loc
     * key instead, so the map layout differs per call.
     */
    public static final String aoiIdParam = "aoiId";
    public static final String latParam = "lat";
    public static final String lngParam = "lng";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.recommspot.getSpotHeader";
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
    public SpotHeaderVO acquireVO(Map pathMap, Map queryMap) {
        // SpotHeaderVO.class decides the type built from the response and must match
        // IVOAcquire<SpotHeaderVO>.
        return BaseVO.createVOByMtopResponse(
                SpotHeaderVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
