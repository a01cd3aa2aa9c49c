/*
 * Describes the checkInviter call under inviteCode. Its settings are fixed: POST, version 1.0,
 * token required, and no ecode or session. acquireVO sends this object and the data and listener
 * maps through ApiRequestUtils.apiRequestSync and builds an InviterGetVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CheckInviterApi implements BaseApi , IVOAcquire<InviterGetVO> {

    /**
     * This key is not read by any method here, so its value matters only to code that refers to
     * it.
     */
    public static final String CODE = "code";




    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public InviterGetVO acquireVO(Map data, Map listener) {
        return BaseVO.createVOByMtopResponse(InviterGetVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.checkInviter";
    }


}
