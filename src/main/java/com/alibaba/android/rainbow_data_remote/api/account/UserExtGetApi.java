/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.user.ext.get, flagged to need a token
 * but no session or ecode, and executes it in acquireVO. That method passes this object with the
 * caller's maps to ApiRequestUtils.apiRequestSync and returns a UserExtGetVO built from the
 * response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.UserExtGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class UserExtGetApi implements BaseApi, IVOAcquire<UserExtGetVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.ext.get";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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
        return true;
    }

    /**
     * The maps are forwarded as received; the class literal tells BaseVO.createVOByMtopResponse to
     * build a UserExtGetVO.
     */
    @Override
    public UserExtGetVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(UserExtGetVO.class, response);
    }
}
