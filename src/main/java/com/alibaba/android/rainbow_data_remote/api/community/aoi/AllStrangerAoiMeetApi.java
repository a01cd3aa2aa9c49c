/*
 * Describes one mtop call, mtop.lw.rainbow.community.aoiMeet.seeAllStrangerAoiMeet, sent as
 * version 1.0 over POST, and turns its reply into an AllStrangerAoiMeetVO. The flag methods ask
 * for a token but no session and no ecode. acquireVO passes this object and both parameter maps to
 * ApiRequestUtils.apiRequestSync, then hands the response to BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AllStrangerAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AllStrangerAoiMeetApi implements BaseApi, IVOAcquire<AllStrangerAoiMeetVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiMeet.seeAllStrangerAoiMeet";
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
     * The timestamp, cursor, pageSize and aoiId field names are public constants, but nothing in
     * this class reads them, so they matter only to code that fills the maps given to acquireVO.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String CURSOR = "cursor";

    public static final String PAGE_SIZE = "pageSize";

    public static final String AOI_ID = "aoiId";

    @Override
    public AllStrangerAoiMeetVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AllStrangerAoiMeetVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
