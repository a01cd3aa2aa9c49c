/*
 * Fetches the full filter resource set as a FilterResourceAllVO. acquireVO passes this object,
 * with the caller's headers and data, to ApiRequestUtils.apiRequestSync. The object describes a
 * POST to "mtop.lw.rainbow.resource.listAll" at version 1.0. BaseVO.createVOByMtopResponse then
 * builds the result from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.FilterResourceAllVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FilterResourceAllApi implements BaseApi, IVOAcquire<FilterResourceAllVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public FilterResourceAllVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(FilterResourceAllVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.listAll";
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
        // Unlike the banner, splash and effect descriptors, this returns false, so none of the
        // ECODE, session or token flags is set for this call.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

}
