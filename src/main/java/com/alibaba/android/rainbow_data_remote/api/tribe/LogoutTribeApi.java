/*
 * Defines the POST call to mtop.lw.rainbow.im.tribe.userExitTribe at version 1.0. acquireVO runs
 * it through ApiRequestUtils.apiRequestSync with this object and the caller's param and ext maps,
 * then returns the LogoutTribeVO built by BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.LogoutTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class LogoutTribeApi implements BaseApi, IVOAcquire<LogoutTribeVO> {

    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.userExitTribe";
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

    @Override
    public LogoutTribeVO acquireVO(Map param, Map ext) {
        // Both steps run inside one expression. Whatever apiRequestSync returns goes straight to
        // the factory with no check in between.
        return BaseVO.createVOByMtopResponse(LogoutTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
