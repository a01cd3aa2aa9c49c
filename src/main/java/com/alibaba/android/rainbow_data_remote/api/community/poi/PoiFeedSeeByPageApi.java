/*
 * Describes the paged POI feed call and runs it; PoiFeedSeeByPageRankApi subclasses it and swaps
 * only the API name. The getters give version "1.0" and POST, with the token flag set and the
 * ecode and session flags off. acquireVO forwards the caller's maps and parses the response into
 * PoiFeedSeeByPageVO. The six key constants are inherited by that subclass too.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PoiFeedSeeByPageApi implements BaseApi, IVOAcquire<PoiFeedSeeByPageVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
    public PoiFeedSeeByPageVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(PoiFeedSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiFeed.seePoiFeedByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    public static final String TIMESTAMP = "timestamp";
    public static final String CURSOR = "cursor";
    public static final String PAGE_SIZE = "pageSize";
    public static final String AOI_ID = "aoiId";
    public static final String POI_NAME = "poiName";
    public static final String NEED_PIC = "needPic";
}
