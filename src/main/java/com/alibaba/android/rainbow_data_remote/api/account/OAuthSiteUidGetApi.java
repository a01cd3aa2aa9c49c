/*
 * Wraps the mtop.lw.rainbow.oauth.siteUid.get call, version 1.0 by POST, and returns an
 * OAuthSiteUidGetVO. Callers put values under the accessToken, site and face keys declared here,
 * and acquireVO passes this descriptor and both maps to ApiRequestUtils, then converts the reply
 * through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthSiteUidGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class OAuthSiteUidGetApi implements BaseApi, IVOAcquire<OAuthSiteUidGetVO> {

    /**
     * Same text as OAuthFastLoginApi.accessTokenKey; site and face are keys used only in this
     * class.
     */
    public static final String accessTokenKey = "accessToken";
    public static final String siteKey = "site";
    public static final String faceKey = "face";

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
        // None of the NEED_ flags are set; every getter here returns a fixed value.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.oauth.siteUid.get";
    }

    @Override
    public OAuthSiteUidGetVO acquireVO(Map params, Map extraParams) {
        // The response is not checked here before conversion; BaseVO receives it exactly as
        // apiRequestSync returns it.
        return BaseVO.createVOByMtopResponse(OAuthSiteUidGetVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
