/*
 * Sends the mtop.lw.rainbow.user.register request, version 1.0 by POST, with profile fields such
 * as avatar, name, gender and birthday placed in params under the keys declared here. acquireVO
 * calls ApiRequestUtils through its five-argument overload, the only one in this set, and BaseVO
 * turns the reply into a RegisterForReplenishVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.RegisterForReplenishVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RegisterForReplenishApi implements BaseApi, IVOAcquire<RegisterForReplenishVO> {

    /**
     * All nine key constants are static, and callers must use these exact names when filling
     * params.
     */
    public static final String avatarKey = "avatar";
    public static final String nameKey = "name";
    public static final String genderKey = "gender";
    public static final String birthdayKey = "birthday";
    public  static final String briefKey = "brief";
    public static final String emotionKey = "emotion";
    public static final String labelsKey = "labels";
    public static final String faceUrlKey = "faceUrl";
    /**
     * Same text as LightFaceDeleteApi.faceIdKey, but static here rather than an instance field.
     */
    public static final String faceIdKey = "faceId";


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
        // NEED_TOKEN is true, while NEED_SESSION and NEED_ECODE stay false.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.register";
    }

    @Override
    public RegisterForReplenishVO acquireVO(Map params, Map extraParams) {
        // Passes 5000 twice after the two maps, which only this class does; the other classes use
        // the three-argument apiRequestSync.
        return BaseVO.createVOByMtopResponse(RegisterForReplenishVO.class,ApiRequestUtils.apiRequestSync(this, params, extraParams, 5000, 5000));
    }
}
