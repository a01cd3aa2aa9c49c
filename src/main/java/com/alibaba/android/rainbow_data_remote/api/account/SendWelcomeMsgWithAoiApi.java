/*
 * Describes the version 1.0 POST mtop call sendWelcomeMsgToUserWithAoiId, flagged to need a token
 * but no session or ecode, and runs it in acquireVO. The only addition is the AOI_ID constant;
 * acquireVO adds nothing to params, so any aoiId value must already be in the map the caller
 * passes.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.SendWelcomeMsgWithAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class SendWelcomeMsgWithAoiApi implements BaseApi, IVOAcquire<SendWelcomeMsgWithAoiVO> {
    /**
     * Holds the string "aoiId" for callers to use as a map key; nothing in this class reads it.
     */
    public static final String AOI_ID = "aoiId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.reg.sendWelcomeMsgToUserWithAoiId";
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
     * Sends the request with this object as descriptor and builds a SendWelcomeMsgWithAoiVO from
     * the returned MtopResponse through BaseVO.createVOByMtopResponse.
     */
    @Override
    public SendWelcomeMsgWithAoiVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(SendWelcomeMsgWithAoiVO.class, response);
    }
}
