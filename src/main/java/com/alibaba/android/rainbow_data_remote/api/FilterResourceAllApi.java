/*
 * Describes the listAll resource request for the mtop client: POST, version 1.0, token required,
 * and no session or ecode. acquireVO sends it through ApiRequestUtils.apiRequestSync with the
 * caller's maps and converts the response into a FilterResourceAllVO using
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.FilterResourceAllVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FilterResourceAllApi implements BaseApi, IVOAcquire<FilterResourceAllVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.listAll";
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

    /**
     * No parameter keys are declared here, so the caller's maps are passed through as given.
     */
    @Override
    public FilterResourceAllVO acquireVO(Map param, Map otherParams) {
        return BaseVO.createVOByMtopResponse(FilterResourceAllVO.class, ApiRequestUtils.apiRequestSync(this, param, otherParams));
    }
}
