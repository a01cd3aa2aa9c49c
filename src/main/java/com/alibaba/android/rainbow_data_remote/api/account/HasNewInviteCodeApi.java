/*
 * Describes the hasNew call under inviteCode. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO hands this object and both maps to
 * ApiRequestUtils.apiRequestSync and turns the response into a BoolDataVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class HasNewInviteCodeApi implements BaseApi , IVOAcquire<BoolDataVO> {






    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public BoolDataVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(BoolDataVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.user.inviteCode.hasNew";
    }
}
