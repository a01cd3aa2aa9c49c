/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.community.unrRegMsg.getUnRegMsg and
 * runs it in acquireVO, returning an UnRegisterMessageVO built by BaseVO.createVOByMtopResponse.
 * Unlike the neighbouring calls, NEED_TOKEN returns false, so all three need-flags here are unset.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.UnRegisterMessageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 未注册用户消息api
 */
public class UnRegisterMessageApi implements BaseApi, IVOAcquire<UnRegisterMessageVO> {

    /**
     * Holds the string "faceId"; nothing in this class reads it, so a value under this key must
     * already be in the params map the caller passes.
     */
    public static final String FACE_ID = "faceId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.unrRegMsg.getUnRegMsg";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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

    /**
     * False here, where the token-requiring calls beside it return true; changing it alters only
     * what this descriptor reports to ApiRequestUtils.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    /**
     * Forwards both maps unchanged and converts the returned MtopResponse into an
     * UnRegisterMessageVO.
     */
    @Override
    public UnRegisterMessageVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(UnRegisterMessageVO.class, response);
    }
}
