/*
 * Describes the followUpRegistry call. Its settings are fixed: POST, version 1.0, token required,
 * and no ecode or session. acquireVO passes this object and both maps to
 * ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse turns the result into a
 * FollowUpRegistryVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.FollowUpRegistryVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FollowUpRegistryApi implements BaseApi , IVOAcquire<FollowUpRegistryVO> {

    /**
     * No method in this class reads FACE_ID or INVITE_CODE; they matter only to code that refers
     * to them.
     */
    public static final String FACE_ID = "faceId" ;
    public static final String INVITE_CODE = "inviteCode" ;
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public FollowUpRegistryVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(FollowUpRegistryVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.reg.followUpRegistry";
    }


}
