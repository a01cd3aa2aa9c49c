/*
 * Describes the remote call that updates the user's avatar and runs it. The BaseApi overrides
 * supply the POST method, the API name, version 1.0 and the ecode, session and token flags.
 * acquireVO hands this descriptor, with the caller's params and headers, to
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then builds an AvatarUpdateVO from
 * the result. The class holds no state.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.AvatarUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 更新用户头像
 */
public class AvatarUpdateApi implements BaseApi, IVOAcquire<AvatarUpdateVO> {

    /**
     * There are separate keys for the normal and the high-resolution image. acquireVO forwards
     * params as given and checks neither key, so the caller decides which of them are sent.
     */
    public static final String avatarKey = "avatar";//头像
    public static final String avatarBigKey = "avatarBig";//大分辨率头像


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
        return "mtop.lw.rainbow.user.avatar.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public AvatarUpdateVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(AvatarUpdateVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
