/*
 * Adds a mood state for a user in one remote call: acquireVO passes this descriptor and the
 * caller's maps to ApiRequestUtils.apiRequestSync and converts the MtopResponse into a
 * PostAddStateVO. The other methods return constants, so the class holds no state.
 */
package com.alibaba.android.rainbow_data_remote.api.poststate;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostAddStateVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：添加心境状态
 */
public class PostAddStateApi implements BaseApi, IVOAcquire<PostAddStateVO> {

    /**
     * These are key names for the user id, mood text and mood icon; acquireVO does not read or
     * fill them, so the caller must put each value into paramMap under these keys.
     */
    public final static String KEY_U_ID = "uId";
    public final static String KEY_MOOD_CONTENT = "moodContent";
    public final static String KEY_MOOD_ICON = "moodIcon";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostAddStateVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(PostAddStateVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPostStateService.addState";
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
