/*
 * Defines the settings for one mtop endpoint and calls it. The overrides give the name, version
 * 1.0 and POST, with only the token flag on. acquireVO passes this object and the caller's body
 * and header maps to apiRequestSync, then maps the reply onto a ShieldOnePostVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.ShieldOnePostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ShieldOnePostApi implements BaseApi,IVOAcquire<ShieldOnePostVO>{

    /**
     * The one key name here; it reaches the body only if the caller puts it into the map given to
     * acquireVO.
     */
    public static final String postIdKey = "postId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.post.shieldOnePost";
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
     * The request runs as an argument before BaseVO parses its response into ShieldOnePostVO.
     */
    @Override
    public ShieldOnePostVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(ShieldOnePostVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
