/*
 * Describes the remote call that changes the user's gender and runs it. The BaseApi overrides
 * supply POST, the API name, version 1.0 and the session, ecode and token flags. acquireVO passes
 * itself, params and headers to ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse
 * converts the result into a GenderUpdateVO.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GenderUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 修改用户性别
 */
public class GenderUpdateApi  implements BaseApi, IVOAcquire<GenderUpdateVO>{
    public static final String genderKey="gender";//用户性别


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
        return "mtop.lw.rainbow.user.gender.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    /**
     * Params pass through unchanged, so a missing or wrong genderKey entry is not caught here.
     * Whatever the response holds decides the returned GenderUpdateVO.
     */
    @Override
    public GenderUpdateVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(GenderUpdateVO.class, ApiRequestUtils.apiRequestSync(this,params,headers));
    }


}
