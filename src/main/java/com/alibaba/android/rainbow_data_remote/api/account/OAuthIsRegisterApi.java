/*
 * Describes the mtop.lw.rainbow.user.mobile.isRegister call, version 1.0 over POST, and yields an
 * OAuthIsRegisterVO. The number to check goes into params under mobileKey, and acquireVO runs the
 * request through ApiRequestUtils before BaseVO builds the typed reply.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthIsRegisterVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class OAuthIsRegisterApi implements BaseApi, IVOAcquire<OAuthIsRegisterVO> {

    /**
     * Static constant, so callers can use it without creating this object.
     */
    public static final String mobileKey = "mobile";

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
        // NEED_TOKEN, NEED_SESSION and NEED_ECODE are all false for this call.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.mobile.isRegister";
    }

    @Override
    public OAuthIsRegisterVO acquireVO(Map params, Map extraParams) {
        // The response goes into createVOByMtopResponse along with OAuthIsRegisterVO.class, the
        // type declared in IVOAcquire.
        return BaseVO.createVOByMtopResponse(OAuthIsRegisterVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
