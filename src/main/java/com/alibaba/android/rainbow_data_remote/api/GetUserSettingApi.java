/*
 * Describes a POST MTOP call, version 1.0, with a token but no ecode or session, whose reply
 * becomes GetUserSettingVO. acquireVO passes this descriptor and the two maps to the request
 * helper and lets BaseVO build the typed value.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.GetUserSettingVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetUserSettingApi implements BaseApi, IVOAcquire<GetUserSettingVO> {


    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.usersetting.get";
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
     * No key constants are declared, so this class sets no expectation on the params map.
     */
    @Override
    public GetUserSettingVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(GetUserSettingVO.class,ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
