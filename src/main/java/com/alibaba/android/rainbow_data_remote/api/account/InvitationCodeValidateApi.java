/*
 * Wraps the mtop.lw.rainbow.user.inviteCode.validate call, version 1.0 over POST, and yields an
 * InvitationCodeValidateVO. ApiRequestUtils receives this object through acquireVO, so the fixed
 * getter values are what it has to describe the request. BaseVO then turns the response into the
 * VO class named here.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeValidateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InvitationCodeValidateApi implements BaseApi, IVOAcquire<InvitationCodeValidateVO> {

    /**
     * Same text as InvitationCodeUseApi.codeKey, so one params map built with either constant
     * carries the same key.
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
        // Unlike InvitationCodeUseApi, no token flag is set; all three NEED_ flags are false.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.validate";
    }

    @Override
    public InvitationCodeValidateVO acquireVO(Map params, Map extraParams) {
        // Changing the VO class here without changing the IVOAcquire type would no longer match
        // the declared return type.
        return BaseVO.createVOByMtopResponse(InvitationCodeValidateVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
