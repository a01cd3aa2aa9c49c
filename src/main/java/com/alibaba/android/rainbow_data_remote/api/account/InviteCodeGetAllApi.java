/*
 * Describes the mtop.lw.rainbow.user.inviteCode.getAll call, version 1.0 by POST, and converts its
 * reply into an InviteCodeGetAllVO. There are no key constants, so callers supply whatever params
 * and extraParams the request needs; acquireVO forwards both maps unchanged.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.InviteCodeGetAllVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InviteCodeGetAllApi implements BaseApi, IVOAcquire<InviteCodeGetAllVO> {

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
        // NEED_TOKEN is the only NEED_ flag that is true here; NEED_ECODE and NEED_SESSION stay
        // false.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.inviteCode.getAll";
    }

    @Override
    public InviteCodeGetAllVO acquireVO(Map params, Map extraParams) {
        // Both maps go to apiRequestSync as given; nothing here checks them for null or empty.
        return BaseVO.createVOByMtopResponse(InviteCodeGetAllVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
