/*
 * Logs an app-level daily-active event with one token-bearing POST to recordDau and returns the
 * reply as a DauVO.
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
 * 记录dau
 */
public class AppDauApi implements BaseApi, IVOAcquire<DauVO> {

    //===================================================================================================
    public AppDauApi() {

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
        // Token on, session and ecode off, matching the animoji and effect DAU calls exactly.
        return true;
    }

    @Override
    public String API_NAME() {
        // This name is the only value that separates the call from the other two DAU classes,
        // which return the same DauVO.
        return "mtop.lw.rainbow.log.userlog.recordDau";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public DauVO acquireVO(Map parameter, Map authMap) {
        // The call returns the response itself, so the thread that calls acquireVO waits here
        // until the server has answered.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // The result is passed on unchecked; a failed response still goes through
        // createVOByMtopResponse.
        return BaseVO.createVOByMtopResponse(DauVO.class, mtopResponse);
    }



}
