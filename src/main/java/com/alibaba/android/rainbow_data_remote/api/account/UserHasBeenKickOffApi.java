/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.oauth.hasbeen.kickoffWithParam, flagged
 * to need a token but no session or ecode, and executes it in acquireVO. That method forwards this
 * object and the caller's maps to ApiRequestUtils.apiRequestSync and builds a UserHasBeenKickOffVO
 * from the reply.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.UserHasBeenKickOffVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class UserHasBeenKickOffApi implements BaseApi, IVOAcquire<UserHasBeenKickOffVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.oauth.hasbeen.kickoffWithParam";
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
     * The raw Map parameters check nothing about their contents; both are passed on exactly as
     * received, and the response becomes a UserHasBeenKickOffVO.
     */
    @Override
    public UserHasBeenKickOffVO acquireVO(Map stringStringMap, Map stringMapMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, stringStringMap, stringMapMap);
        return BaseVO.createVOByMtopResponse(UserHasBeenKickOffVO.class, response);
    }
}
