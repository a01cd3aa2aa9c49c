/*
 * Describes the POST call mtop.lw.rainbow.user.setting.getBlackList, version 1.0, and parses its
 * reply into a SettingGetBlackListVO. That VO type is also the result of SettingGetBlockListApi,
 * SettingGetMaskOffListApi and SettingGetSheildListApi, so a change to it affects all four calls.
 * The getters return constants, with only the token flag true.
 */
package com.alibaba.android.rainbow_data_remote.api.setting;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SettingGetBlackListApi implements BaseApi, IVOAcquire<SettingGetBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.getBlackList";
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
