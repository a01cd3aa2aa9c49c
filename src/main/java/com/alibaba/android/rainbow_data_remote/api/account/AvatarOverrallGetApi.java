/*
 * Describes the user overall get call. Its settings are fixed: POST, version 1.0, token required,
 * and no ecode or session. acquireVO runs the request through ApiRequestUtils.apiRequestSync with
 * this object and both maps, then turns the response into an AvatarOverrallGetVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.AvatarOverrallGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AvatarOverrallGetApi implements BaseApi , IVOAcquire<AvatarOverrallGetVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The class declares no key constants, so whatever goes in the data map is left entirely to
     * the caller.
     */
    @Override
    public AvatarOverrallGetVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(AvatarOverrallGetVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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

    /**
     * Like AddUserLabelApi and GetUserLabelApi, this name uses the mtop.lanlan prefix.
     */
    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.overall.get";
    }
}
