/*
 * Binds the endpoint named below to a boolean-style result. The overrides set version 1.0, POST
 * and a token with no session or ecode. acquireVO forwards the caller's body and header maps via
 * ApiRequestUtils and maps the reply onto the shared BoolDataVO type instead of a class of its
 * own.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 解除某个用户的黑名单
 */
public class RemoveBlockApi implements BaseApi,IVOAcquire<BoolDataVO>{
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.removeBlockUser";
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

    /**
     * Unlike the other two flags, the token flag is true.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * No key constants exist here, so every field of the request body comes from the caller's map.
     */
    @Override
    public BoolDataVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
