/*
 * Describes the remote call named mtop.lw.rainbow.user.emotion.update and performs it. acquireVO
 * sends this descriptor, which gives POST, version 1.0 and a required token, together with the
 * caller's params and headers through ApiRequestUtils.apiRequestSync. The response is wrapped in
 * an EmotionUpdateVO via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.EmotionUpdateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 更新用户个人简介
 */
public class EmotionUpdateApi implements BaseApi, IVOAcquire<EmotionUpdateVO> {
    /**
     * UserProfileUpdateApi declares the same "emotion" key next to a separate "brief" key. That
     * means this value can also be set there together with other fields.
     */
    public static final String emotionKey = "emotion";//个人简介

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
        return "mtop.lw.rainbow.user.emotion.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public EmotionUpdateVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(EmotionUpdateVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
