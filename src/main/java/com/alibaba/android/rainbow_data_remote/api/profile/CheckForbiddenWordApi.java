/*
 * Describes and runs the remote check of profile text, nickname and brief, for forbidden words.
 * acquireVO sends this POST descriptor with params and headers through
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse turns the answer into a
 * CheckForbiddenWordVO.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.CheckForbiddenWordVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 判断修改资料的参数中是否有敏感词
 */
public class CheckForbiddenWordApi implements BaseApi, IVOAcquire<CheckForbiddenWordVO> {

    /**
     * These strings equal nameKey and briefKey in UserProfileUpdateApi, so one params map built
     * with them suits both calls.
     */
    public static final String nameKey = "name";//用户昵称
    public static final String briefKey = "brief";//用户简介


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
     * This is the only call in this package whose NEED_TOKEN returns false.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.profile.checkForbiddenWord";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public CheckForbiddenWordVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(CheckForbiddenWordVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
