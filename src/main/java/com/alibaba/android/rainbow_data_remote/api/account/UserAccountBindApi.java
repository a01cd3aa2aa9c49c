/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.user.account.bind, flagged to need a
 * token but no session or ecode, and executes it in acquireVO. That method gives this object and
 * the caller's maps to ApiRequestUtils.apiRequestSync, then lets BaseVO.createVOByMtopResponse
 * build a UserAccountBindVO from the reply.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.UserAccountBindVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 用户帐户绑定api
 */
public class UserAccountBindApi implements BaseApi, IVOAcquire<UserAccountBindVO>{

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.account.bind";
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
     * Adds no parameters of its own: whatever the caller put into params and extParams is all the
     * request carries.
     */
    @Override
    public UserAccountBindVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(UserAccountBindVO.class, response);
    }
}
