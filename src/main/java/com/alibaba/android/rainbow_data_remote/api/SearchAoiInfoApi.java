/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * sends this instance and both maps through ApiRequestUtils.apiRequestSync and builds a
 * SearchAoiInfoVO from the response. keywordKey is the only key constant declared.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.SearchAoiInfoVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SearchAoiInfoApi implements BaseApi, IVOAcquire<SearchAoiInfoVO> {
    /**
     * SearchPoiNearByApi declares a keywordKey with the same value.
     */
    public static final String keywordKey = "keyword";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SearchAoiInfoVO acquireVO(Map urlParams, Map postParams) {
        // The VO class comes from the aporegeo model package, not lbs as for SearchAoiApi.
        return BaseVO.createVOByMtopResponse(SearchAoiInfoVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoiinfo.searchAoiInfo";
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
