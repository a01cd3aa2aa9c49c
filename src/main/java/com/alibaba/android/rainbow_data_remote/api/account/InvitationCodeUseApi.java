/*
 * Sends the mtop.lw.rainbow.user.inviteCode.use request, version 1.0 by POST, and returns the
 * reply as an InvitationCodeUseVO. The constant getters describe the call, and acquireVO hands
 * this descriptor and both maps to ApiRequestUtils.apiRequestSync before BaseVO converts the
 * response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeUseVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InvitationCodeUseApi implements BaseApi, IVOAcquire<InvitationCodeUseVO> {

    /**
     * Static, so callers can name the parameter key without an instance; its text must match the
     * key the server reads.
     */
    public static final String codeKey = "code";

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
        // NEED_TOKEN is true here, whereas InvitationCodeValidateApi returns false for it.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.use";
    }

    @Override
    public InvitationCodeUseVO acquireVO(Map params, Map extraParams) {
        // The response from the three-argument apiRequestSync goes straight into
        // createVOByMtopResponse, so its result is the method's result.
        return BaseVO.createVOByMtopResponse(InvitationCodeUseVO.class, ApiRequestUtils.apiRequestSync(this,params,extraParams));
    }
}
