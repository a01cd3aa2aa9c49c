/*
 * Defines mtop.lw.rainbow.im.tribe.inviteTribe at version 1.0 over POST, and acquireVO runs the
 * request. The object passes itself with the caller's param and ext maps to
 * ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse converts that result into an
 * InviteTribeVO.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.InviteTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InviteTribeApi implements BaseApi, IVOAcquire<InviteTribeVO> {

    public static final String TRIBE_ID = "tribeId";
    /**
     * This key name ends in Str, unlike the uids key of InviteNormalTribeApi. Neither constant is
     * read in this class, so callers decide how the values are built.
     */
    public static final String INVITED_UIDS = "invitedUidsStr";//将被邀请的uid

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.inviteTribe";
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
    public InviteTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(InviteTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
