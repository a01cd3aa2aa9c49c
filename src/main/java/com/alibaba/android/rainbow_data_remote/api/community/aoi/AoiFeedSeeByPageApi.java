/*
 * Defines the paged aoiFeed.seeByPage mtop call (version 1.0, POST, token required, no session or
 * ecode) and parses its reply into a CommunityFeedSeeByPageVO. Two subclasses reuse every setting
 * and acquireVO here and change only API_NAME. Edits to the version, method, flags or parsing
 * therefore also change the rank and reverse variants.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiFeedSeeByPageApi implements BaseApi, IVOAcquire<CommunityFeedSeeByPageVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiFeed.seeByPage";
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
     * These paging and place field names are inherited by both subclasses, so all three feed calls
     * share the same keys.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String CURSOR = "cursor";

    public static final String PAGE_SIZE = "pageSize";

    public static final String AOI_ID = "aoiId";

    @Override
    public CommunityFeedSeeByPageVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(CommunityFeedSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
