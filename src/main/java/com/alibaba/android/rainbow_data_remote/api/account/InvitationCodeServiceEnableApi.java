/*
 * Describes the mtop.lw.rainbow.user.inviteCode.isEnable call, version 1.0 over POST, and turns
 * its reply into an InvitationCodeServiceEnableVO. The getters return fixed values, and acquireVO
 * passes this object with the caller's maps to ApiRequestUtils, then has BaseVO build the typed
 * result.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeServiceEnableVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InvitationCodeServiceEnableApi implements BaseApi, IVOAcquire<InvitationCodeServiceEnableVO> {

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
        // All three NEED_ flags are false here, while InvitationCodeUseApi returns true for
        // NEED_TOKEN.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.isEnable";
    }

    @Override
    public InvitationCodeServiceEnableVO acquireVO(Map params, Map extraParams) {
        // The class literal must stay the type named in IVOAcquire, because acquireVO returns the
        // converted object directly.
        return BaseVO.createVOByMtopResponse(InvitationCodeServiceEnableVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
