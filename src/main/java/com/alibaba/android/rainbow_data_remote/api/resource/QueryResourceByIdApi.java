/*
 * Looks up a single resource as a QueryResourceByIdVO. acquireVO passes this object, with the
 * caller's headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lw.rainbow.resource.getResourceById" at version 1.0, and BaseVO.createVOByMtopResponse
 * then builds the result.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.QueryResourceByIdVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class QueryResourceByIdApi implements BaseApi, IVOAcquire<QueryResourceByIdVO> {
    /**
     * Not referenced within this class; acquireVO forwards the data map without inserting or
     * validating a resourceId.
     */
    public static final String KEY_RESOURCE_ID = "resourceId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public QueryResourceByIdVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(QueryResourceByIdVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.getResourceById";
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
        // Returns false, so together with the ECODE and session flags, none of the three flags is
        // set for this lookup.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

}
