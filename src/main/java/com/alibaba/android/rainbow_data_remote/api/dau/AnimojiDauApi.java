/*
 * Records an animoji daily-active hit with a single token-bearing POST to recordAnimojiDau and
 * wraps the answer in a DauVO.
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
 * 记录animoji dau
 */
public class AnimojiDauApi implements BaseApi, IVOAcquire<DauVO> {

    //===================================================================================================
    public AnimojiDauApi() {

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
        // A token is the only credential flagged; session and ecode are not asked for, and the
        // same three flags appear in the other two DAU calls.
        return true;
    }

    @Override
    public String API_NAME() {
        // The app, effect and animoji DAU classes share DauVO and every flag value, so this name
        // string is what sets this call apart.
        return "mtop.lw.rainbow.log.userlog.recordAnimojiDau";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public DauVO acquireVO(Map parameter, Map authMap) {
        // No timeout is passed, so the three-argument overload of the helper decides how long to
        // wait.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // The VO type is given as a class literal, which lets one generic converter build DauVO
        // from the raw response.
        return BaseVO.createVOByMtopResponse(DauVO.class, mtopResponse);
    }



}
