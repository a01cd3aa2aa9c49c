/*
 * Describes the mtop.lw.rainbow.oauth.token.result.getWithParam call, version 1.0 over POST, and
 * returns an OAuthTokenGetVO. The first group of constants names params keys such as grantType,
 * account, code and refreshCode; the second group gives values for grantType. acquireVO sends the
 * request through ApiRequestUtils and has BaseVO build the VO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthTokenGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class OAuthTokenGetApi implements BaseApi, IVOAcquire<OAuthTokenGetVO> {

    /**
     * Key names for params; each is public and static, so callers can use them without creating
     * this object.
     */
    public static final String grantTypeKey = "grantType";
    public static final String accountKey = "account";
    public static final String passwordKey = "password";
    public static final String codeKey = "code";
    public static final String refreshCodeKey = "refreshCode";
    public static final String accsDeviceIdKey = "accsDeviceId";
    public static final String lngKey = "lng";
    public static final String latKey = "lat";
    public static final String inviteCodeKey = "inviteCode";

    /**
     * authorization_code, password and refresh_token are the standard OAuth 2.0 grant-type
     * strings.
     */
    public static final String authorizationCodeGrantKey = "authorization_code";
    /**
     * Same text as passwordKey, so one holds a key name while this one holds a grant value, and an
     * equals test cannot tell them apart.
     */
    public static final String grantTypePasswordKey = "password";
    public static final String refreshTokenGrantKey = "refresh_token";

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
        // All three NEED_ flags are false, so the settings ask for neither session nor token on
        // this call.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.oauth.token.result.getWithParam";
    }

    @Override
    public OAuthTokenGetVO acquireVO(Map params, Map extraParams) {
        // The same method serves every grant type; the caller chooses the flow through the
        // grantType value in params.
        return BaseVO.createVOByMtopResponse(OAuthTokenGetVO.class, ApiRequestUtils.apiRequestSync(this,params,extraParams));
    }
}
