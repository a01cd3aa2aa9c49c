/*
 * Describes the resource category list request for the mtop client: POST, version 1.0, token
 * required, and no session or ecode. acquireVO sends the request through
 * ApiRequestUtils.apiRequestSync with the caller's param and otherParams maps. It converts the
 * response into an EffectResourceCategoryVO using BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.EffectResourceCategoryVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * mtop.lw.rainbow.resource.category.list
 */
public class EffectResourceCategoryListApi implements BaseApi, IVOAcquire<EffectResourceCategoryVO> {
    /**
     * Key names a caller uses in the param map passed to acquireVO.
     */
    public static final String TYPE = "type";
    public static final String PARENT_ID = "parentId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.category.list";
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
     * The returned VO is whatever createVOByMtopResponse builds from the raw response of this
     * request.
     */
    @Override
    public EffectResourceCategoryVO acquireVO(Map param, Map otherParams) {
        return BaseVO.createVOByMtopResponse(EffectResourceCategoryVO.class, ApiRequestUtils.apiRequestSync(this, param, otherParams));
    }
}
