/*
 * Describes the list call under inviteCode. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO sends this object and the data and listener maps
 * through ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse builds an
 * InvitationCodeListVO from the result.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InvitationCodeListApi implements BaseApi , IVOAcquire<InvitationCodeListVO> {




    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public InvitationCodeListVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(InvitationCodeListVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.user.inviteCode.list";
    }
}
