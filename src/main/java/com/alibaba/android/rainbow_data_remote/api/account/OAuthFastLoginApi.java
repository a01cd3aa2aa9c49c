/*
 * Sends the mtop.lw.rainbow.oauth.login.fast request, version 1.0 via POST, and returns an
 * OAuthFastLoginVO. Callers fill params with the accessToken and accsDeviceId keys declared here,
 * and acquireVO forwards both maps to ApiRequestUtils, then converts the reply through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthFastLoginVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class OAuthFastLoginApi implements BaseApi, IVOAcquire<OAuthFastLoginVO> {

    public static final String accessTokenKey = "accessToken";
    /**
     * Same text as OAuthTokenGetApi.accsDeviceIdKey, so both requests read the device id under one
     * key name.
     */
    public static final String accsDeviceIdKey = "accsDeviceId";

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
        // All three NEED_ flags are false, so the getters request neither session nor token for
        // this call.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.oauth.login.fast";
    }

    @Override
    public OAuthFastLoginVO acquireVO(Map params, Map extraParams) {
        // The three-argument apiRequestSync overload is used here; only RegisterForReplenishApi
        // passes extra arguments.
        return BaseVO.createVOByMtopResponse(OAuthFastLoginVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
