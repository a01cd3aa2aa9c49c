/*
 * Describes the mtop.lw.rainbow.oauth.auth.code.send call, version 1.0 by POST, with the phone
 * number passed in params under mobileKey. acquireVO hands this descriptor to ApiRequestUtils and
 * has BaseVO build an OAuthCodeSendVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthCodeSendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class OAuthCodeSendApi implements BaseApi, IVOAcquire<OAuthCodeSendVO> {

    /**
     * Same text as OAuthIsRegisterApi.mobileKey, so a single params map can serve both requests.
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
        // This is the only class in this set whose NEED_SESSION returns true, and its NEED_TOKEN
        // is false.
        return true;
    }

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
        return "mtop.lw.rainbow.oauth.auth.code.send";
    }

    @Override
    public OAuthCodeSendVO acquireVO(Map params, Map extraParams) {
        // The result type is fixed to OAuthCodeSendVO both here and in the IVOAcquire declaration.
        return BaseVO.createVOByMtopResponse(OAuthCodeSendVO.class, ApiRequestUtils.apiRequestSync(this,params,extraParams));
    }
}
