/*
 * Sends the mtop.lw.rainbow.user.inviteCode.getInviter request, version 1.0 over POST, and returns
 * an InviterGetVO. The settings come from constant getters, and acquireVO runs apiRequestSync with
 * this object before BaseVO builds the result.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InviterGetApi implements BaseApi, IVOAcquire<InviterGetVO> {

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
        // Only the token flag is set; NEED_SESSION and NEED_ECODE remain false.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.getInviter";
    }

    @Override
    public InviterGetVO acquireVO(Map params, Map extraParams) {
        // No parameter key constants exist here, so the params map is used exactly as the caller
        // builds it.
        return BaseVO.createVOByMtopResponse(InviterGetVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
