/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * runs it through ApiRequestUtils.apiRequestSync and builds a SetUserSettingVO from the response.
 * settingsKey is its only key constant.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.SetUserSettingVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SetUserSettingApi implements BaseApi, IVOAcquire<SetUserSettingVO> {


    /**
     * A compile-time constant, so its value is copied into every class that uses it.
     */
    public static final String settingsKey = "settings";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SetUserSettingVO acquireVO(Map urlParams, Map postParams) {
        // The class literal decides the type built from the response and matches the generic
        // parameter SetUserSettingVO.
        return BaseVO.createVOByMtopResponse(SetUserSettingVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.usersetting.save";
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


}
