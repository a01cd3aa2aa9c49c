/*
 * Lists every online effect template through a tokenless POST to listAll and wraps the reply in an
 * EffectResourceAllVO.
 */
package com.alibaba.android.rainbow_data_remote.api.effect;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.effect.EffectResourceAllVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 获取全量线上ef模板信息
 */
public class EffectResourceAllApi implements BaseApi, IVOAcquire<EffectResourceAllVO> {

    /**
     * The class declares no parameter keys, so whatever map the caller passes is sent as is, and
     * that map may be empty.
     */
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
        // As with the scene-filter listing, the token flag is off.
        return false;
    }

    @Override
    public String API_NAME() {
        // This name differs from the scene-filter listing only in its last segment, so take care
        // not to mix up the two constants.
        return "mtop.lw.rainbow.resource.listAll";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public EffectResourceAllVO acquireVO(Map parameter, Map authMap) {
        // The call returns the response directly, so this thread waits until it arrives.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // No error branch exists here, so a failure reaches the caller through the VO that BaseVO
        // builds.
        return BaseVO.createVOByMtopResponse(EffectResourceAllVO.class, mtopResponse);
    }

}
