/*
 * Looks up a user's mood states through one remote call: acquireVO forwards this descriptor and
 * the caller's maps to ApiRequestUtils.apiRequestSync and builds a PostGetStateVO from the
 * MtopResponse. Every other method returns a fixed value.
 */
package com.alibaba.android.rainbow_data_remote.api.poststate;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostGetStateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：查询用户的心境状态
 */
public class PostGetStateApi implements BaseApi, IVOAcquire<PostGetStateVO> {

    /**
     * This is the same key name as PostAddStateApi.KEY_U_ID; acquireVO does not add it, so the
     * user to query comes only from the caller's paramMap.
     */
    public final static String KEY_U_ID = "uId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostGetStateVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        // Conversion is left entirely to BaseVO.createVOByMtopResponse.
        return BaseVO.createVOByMtopResponse(PostGetStateVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPostStateService.getStates";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
}
