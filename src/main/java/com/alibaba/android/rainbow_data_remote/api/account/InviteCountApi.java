/*
 * Describes a POST call, version 1.0, and returns its reply as an InviteCountVO built by BaseVO.
 * The getters give fixed request settings, and acquireVO is the single step that sends the request
 * and converts the answer.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviteCountVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InviteCountApi implements BaseApi, IVOAcquire<InviteCountVO> {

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

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        // This name sits under community.lightFace rather than user.inviteCode like the other
        // invite classes, though the result type is InviteCountVO.
        return "mtop.lw.rainbow.community.lightFace.getLightedUserCount";
    }

    @Override
    public InviteCountVO acquireVO(Map params, Map extraParams) {
        // Follows the same path as the other classes: apiRequestSync with this descriptor, then
        // createVOByMtopResponse with InviteCountVO.
        return BaseVO.createVOByMtopResponse(InviteCountVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
