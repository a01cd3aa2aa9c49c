/*
 * Describes the paged aoiMeet.seeAllAoiMeetByPage mtop call, version 1.0 over POST with a token
 * but no session or ecode, and parses its reply into an AoiMeetSeeAllAoiMeetByPageVO. It declares
 * the same paging keys as the feed calls in this package, plus longitude and latitude.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeAllAoiMeetByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiMeetSeeAllAoiMeetByPageApi implements BaseApi, IVOAcquire<AoiMeetSeeAllAoiMeetByPageVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiMeet.seeAllAoiMeetByPage";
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
     * These are key names only; the class never reads them, so the cursor, pageSize, timestamp,
     * aoiId and coordinate keys matter only to code filling the params maps.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String CURSOR = "cursor";

    public static final String PAGE_SIZE = "pageSize";

    public static final String AOI_ID = "aoiId";

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    /**
     * Builds the VO from the reply that ApiRequestUtils.apiRequestSync returns for this object and
     * both maps.
     */
    @Override
    public AoiMeetSeeAllAoiMeetByPageVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiMeetSeeAllAoiMeetByPageVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
