/*
 * Describes the POST call to mtop.lw.rainbow.im.group.invite at version 1.0. acquireVO hands this
 * object with param and ext to ApiRequestUtils.apiRequestSync and builds an InviteTribeVO from the
 * result via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.InviteTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 邀请接口
 */
public class InviteNormalTribeApi implements BaseApi, IVOAcquire<InviteTribeVO> {

    /**
     * The groupId and uids keys match those of ExpelNormalTribeApi. InviteTribeApi targets the
     * tribe endpoint with tribeId and invitedUidsStr, yet it yields the same InviteTribeVO.
     */
    public static final String GROUP_ID = "groupId";
    public static final String UIDS = "uids";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.invite";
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
