/*
 * Describes and runs one remote call that can change several profile fields at once. The key
 * constants name the fields, and the BaseApi overrides give POST, version 1.0 and a required
 * token. acquireVO sends this descriptor with params and headers through
 * ApiRequestUtils.apiRequestSync and builds a UserProfileUpdateVO with
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserProfileUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 更新用户信息,可同时修改多个字段,比如头像,性别,个人简介
 */
public class UserProfileUpdateApi implements BaseApi, IVOAcquire<UserProfileUpdateVO> {
    /**
     * Where a single-field API exists, each key has the same string as that API's key. The
     * exception is the nickname, which is "name" here and "nickName" in NickUpdateApi.
     */
    public static final String avatarKey = "avatar";//头像
    public static final String nameKey = "name";//用户昵称
    public static final String genderKey = "gender";//用户性别
    public static final String birthdayKey = "birthday";//出生日期
    public static final String briefKey = "brief";//用户简介
    public static final String emotionKey = "emotion";//个人简介
    public static final String labelsKey = "labels";//用户个人标签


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
        return "mtop.lw.rainbow.user.profile.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public UserProfileUpdateVO acquireVO(Map params, Map headers) {
        // Unlike every other call in this package, this one uses the apiRequestSync overload that
        // takes two more arguments, both 5000.
        return BaseVO.createVOByMtopResponse(UserProfileUpdateVO.class, ApiRequestUtils.apiRequestSync(this, params, headers, 5000, 5000));
    }


}
