/*
 * Describes the POST call mtop.lw.rainbow.user.setting.getShieldList, version 1.0, and reads its
 * reply into the shared SettingGetBlackListVO type. Apart from the API name, its descriptor is
 * identical to SettingGetBlackListApi and SettingGetMaskOffListApi. Each getter returns a
 * constant, and acquireVO is the only method that makes a call.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SettingGetSheildListApi implements BaseApi, IVOAcquire<SettingGetBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.getShieldList";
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

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public SettingGetBlackListVO acquireVO(Map headerParamMap, Map postParamMap) {
        return BaseVO.createVOByMtopResponse(SettingGetBlackListVO.class, ApiRequestUtils.apiRequestSync(this, headerParamMap, postParamMap));
    }
}
