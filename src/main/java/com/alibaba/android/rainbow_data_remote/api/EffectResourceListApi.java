/*
 * Describes the resource list request for the mtop client: POST, version 1.0, token required, and
 * no session or ecode. acquireVO sends it through ApiRequestUtils.apiRequestSync with the caller's
 * maps and converts the response into an EffectResourceVO using BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.EffectResourceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * mtop.lw.rainbow.resource.list
 */
public class EffectResourceListApi implements BaseApi, IVOAcquire<EffectResourceVO> {
    /**
     * Key for the category id in the param map passed to acquireVO.
     */
    public static final String CATEGORY_ID = "categoryId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.list";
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
     * Both maps go to apiRequestSync unchanged; the response type is fixed to EffectResourceVO.
     */
    @Override
    public EffectResourceVO acquireVO(Map param, Map otherParams) {
        return BaseVO.createVOByMtopResponse(EffectResourceVO.class, ApiRequestUtils.apiRequestSync(this, param, otherParams));
    }
}
