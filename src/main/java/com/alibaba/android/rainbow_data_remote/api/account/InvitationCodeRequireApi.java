/*
 * Describes the require call under inviteCode. Its settings are POST, version 1.0, and no ecode,
 * session or token. acquireVO runs the request through ApiRequestUtils.apiRequestSync with this
 * object and both maps, then builds an InvitationCodeRequireVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeRequireVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InvitationCodeRequireApi implements BaseApi , IVOAcquire<InvitationCodeRequireVO> {


    /**
     * This key is not read by any method here, so its value matters only to code that refers to
     * it.
     */
    public static final String LOC = "loc";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public InvitationCodeRequireVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(InvitationCodeRequireVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * This is the only class in this package whose NEED_TOKEN returns false; every other call here
     * returns true.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.require";
    }
}
