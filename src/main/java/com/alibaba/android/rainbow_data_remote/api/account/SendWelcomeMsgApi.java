/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.community.reg.sendWelcomeMsgToUser,
 * flagged to need a token but neither session nor ecode, and runs it in acquireVO. That method
 * hands this object itself, with the caller's two maps, to ApiRequestUtils.apiRequestSync, so the
 * getters and the request travel together.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.SendWelcomeMsgVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class SendWelcomeMsgApi implements BaseApi, IVOAcquire<SendWelcomeMsgVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.reg.sendWelcomeMsgToUser";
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
     * Works in two steps: the maps are forwarded exactly as received, then
     * BaseVO.createVOByMtopResponse turns the returned MtopResponse into a SendWelcomeMsgVO,
     * chosen by the class literal.
     */
    @Override
    public SendWelcomeMsgVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(SendWelcomeMsgVO.class, response);
    }
}
