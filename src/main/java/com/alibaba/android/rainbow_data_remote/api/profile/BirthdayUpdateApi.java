/*
 * Describes the remote call that changes the user's birth date and performs it. The BaseApi
 * overrides give POST, the API name, version 1.0 and the flag values. acquireVO passes itself,
 * params and headers to ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse builds a
 * BirthdayUpdateVO from the result.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.BirthdayUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 修改用户出生日期
 */
public class BirthdayUpdateApi implements BaseApi, IVOAcquire<BirthdayUpdateVO> {
    public static final String birthdayKey = "birthday";//出生日期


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

    /**
     * A token is required for this call, unlike the forbidden-word check, whose NEED_TOKEN returns
     * false.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.birthday.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public BirthdayUpdateVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(BirthdayUpdateVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
