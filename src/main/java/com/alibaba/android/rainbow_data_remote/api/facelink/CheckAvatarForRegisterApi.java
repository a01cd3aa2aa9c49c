/*
 * Checks a registration avatar with a tokenless POST to checkAvatarForRegister and maps the reply
 * to CheckAvatarForRegisterVO, and it is the only class here that passes two explicit limits to
 * the helper.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckAvatarForRegisterVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 注册时检查头像
 */
public class CheckAvatarForRegisterApi implements BaseApi, IVOAcquire<CheckAvatarForRegisterVO> {

    //===================================================================================================
    public final static String regImage = "regImage";
    /**
     * The image keys come with the original width and height, sent as separate entries that the
     * caller fills; acquireVO does not check or work out any of them.
     */
    public final static String avatar = "avatar";
    public final static String origWidth = "origWidth";
    /**
     * Nothing checks that these match the image actually sent; whatever the caller put in is
     * forwarded.
     */
    public final static String origHeight = "origHeight";


    //===================================================================================================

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
        // No token is needed, which fits a call made while an account is being registered, and
        // CheckFaceRemakeApi uses the same setting.
        return false;
    }

    @Override
    public String API_NAME() {
        // A lanlan-prefixed face endpoint, in the same group as the liveness check, unlike the
        // lw.rainbow face calls.
        return "mtop.lanlan.user.face.checkAvatarForRegister";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CheckAvatarForRegisterVO acquireVO(Map parameter, Map authMap) {
        // Two extra arguments, each 5 * 1000 = 5000, go to a five-argument overload; every other
        // class here uses fewer arguments.
        MtopResponse mtopResponse =
            ApiRequestUtils.apiRequestSync(this, parameter, authMap, 5 * 1000, 5 * 1000);
        // The result goes to the converter unchecked, so running past a limit shows up only in the
        // returned VO.
        return BaseVO.createVOByMtopResponse(CheckAvatarForRegisterVO.class, mtopResponse);
    }

}
