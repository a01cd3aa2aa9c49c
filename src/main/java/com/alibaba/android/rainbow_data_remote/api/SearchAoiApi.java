/*
 * Defines a request whose acquireVO converts the response into a SearchAoiVO. It overrides only
 * the VO conversion, the API name and the token flag.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.SearchAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

// METHOD, NEED_ECODE, NEED_SESSION and VERSION come from BaseApi's default methods.
public class SearchAoiApi implements BaseApi, IVOAcquire<SearchAoiVO> {
    @Override
    public SearchAoiVO acquireVO(Map urlParams, Map postParams) {
        // Because the other settings come from BaseApi's defaults, changing a default there
        // changes this request as well. Siblings that override every method are not affected.
        return BaseVO.createVOByMtopResponse(SearchAoiVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.map.searchAoi";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }
}
