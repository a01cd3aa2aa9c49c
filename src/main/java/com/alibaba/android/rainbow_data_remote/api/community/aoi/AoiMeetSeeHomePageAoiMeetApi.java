/*
 * Wraps aoiMeet.seeHomePageAoiMeet, version 1.0 over POST with a token and no session or ecode,
 * and yields an AoiMeetSeeHomePageAoiMeetVO. Unlike the paged meet call, it declares no cursor,
 * pageSize or timestamp keys, only aoiId and the two coordinates.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeHomePageAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiMeetSeeHomePageAoiMeetApi implements BaseApi, IVOAcquire<AoiMeetSeeHomePageAoiMeetVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiMeet.seeHomePageAoiMeet";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * These field names are not read anywhere in this class.
     */
    public static final String AOI_ID = "aoiId";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    /**
     * Passes this object and both maps to ApiRequestUtils.apiRequestSync and converts the result
     * with BaseVO.createVOByMtopResponse.
     */
    @Override
    public AoiMeetSeeHomePageAoiMeetVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiMeetSeeHomePageAoiMeetVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
