/*
 * Describes the remote call that changes the user's nickname and performs it. The overrides give
 * POST, the name mtop.lw.rainbow.user.name.update, version 1.0 and a required token. acquireVO
 * runs ApiRequestUtils.apiRequestSync on this descriptor and maps the response to a NickUpdateVO
 * through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.NickUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 修改用户昵称
 */
public class NickUpdateApi implements BaseApi, IVOAcquire<NickUpdateVO> {
    /**
     * The key here is "nickName", while UserProfileUpdateApi and CheckForbiddenWordApi use "name"
     * for the nickname. A params map built for one of those calls therefore does not carry over
     * unchanged.
     */
    public static final String nickNameKey = "nickName";//用户昵称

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
        return "mtop.lw.rainbow.user.name.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public NickUpdateVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(NickUpdateVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
