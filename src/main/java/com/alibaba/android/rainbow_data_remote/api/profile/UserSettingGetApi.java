/*
 * Describes the remote query for the user's settings and runs it. acquireVO passes this POST
 * descriptor, which requires a token, along with the caller's params and headers to
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse converts the response into a
 * UserSettingGetVO.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserSettingGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 查询用户设置信息
 */
public class UserSettingGetApi implements BaseApi, IVOAcquire<UserSettingGetVO> {


    @Override
    public mtopsdk.mtop.domain.MethodEnum METHOD() {
        return mtopsdk.mtop.domain.MethodEnum.POST;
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
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.get";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    /**
     * Unlike the other APIs in this package, this class declares no key constants. Params and
     * headers are forwarded exactly as given.
     */
    @Override
    public UserSettingGetVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(UserSettingGetVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
