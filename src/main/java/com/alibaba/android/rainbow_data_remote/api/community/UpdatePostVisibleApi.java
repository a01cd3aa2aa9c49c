/*
 * Describes one POST endpoint and fetches its result as an UpdatePostVisibleVO. The overrides fix
 * name, version 1.0 and flags, with token true and session and ecode false. acquireVO forwards
 * this object and both caller maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds the typed result.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.UpdatePostVisibleVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UpdatePostVisibleApi implements BaseApi,IVOAcquire<UpdatePostVisibleVO>{
    /**
     * Key names for a post id and a visibility value; acquireVO adds neither, so the caller
     * supplies both.
     */
    public static final String postIdKey = "postId";
    public static final String visibleKey = "visible";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userpost.updatePostVisible";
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

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * Passing this gives apiRequestSync the overrides above as the request's BaseApi settings.
     */
    @Override
    public UpdatePostVisibleVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(UpdatePostVisibleVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
