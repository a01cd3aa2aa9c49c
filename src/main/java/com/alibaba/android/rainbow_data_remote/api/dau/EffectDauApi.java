/*
 * Sends an effect-usage record with a single token-bearing POST to recordEffect and hands back the
 * answer as a DauVO.
 */
package com.alibaba.android.rainbow_data_remote.api.dau;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.dau.DauVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 记录effect
 */
public class EffectDauApi implements BaseApi, IVOAcquire<DauVO> {

    //===================================================================================================
    public EffectDauApi() {

    }


    //===================================================================================================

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
        // Needs a token but no session or ecode, the same flags as the app and animoji DAU calls.
        return true;
    }

    @Override
    public String API_NAME() {
        // Besides the class name, this string is the one thing that differs from the other DAU
        // classes, since they share DauVO.
        return "mtop.lw.rainbow.log.userlog.recordEffect";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public DauVO acquireVO(Map parameter, Map authMap) {
        // The default overload is used, with no timeout, unlike the scene-detect call, which
        // passes its own limit.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // No error handling here, so the caller must look at the returned DauVO to see whether the
        // record went through.
        return BaseVO.createVOByMtopResponse(DauVO.class, mtopResponse);
    }



}
