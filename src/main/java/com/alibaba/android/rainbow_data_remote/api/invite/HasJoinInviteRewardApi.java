/*
 * Checks whether the user has joined the invite-reward activity: acquireVO hands this descriptor
 * and the caller's maps to ApiRequestUtils.apiRequestSync and builds a HasJoinInviteRewardVO from
 * the MtopResponse. The remaining methods return constants, so the class keeps no state.
 */
package com.alibaba.android.rainbow_data_remote.api.invite;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.invite.HasJoinInviteRewardVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：查询用户是否参与邀请有奖活动
 */
public class HasJoinInviteRewardApi implements BaseApi, IVOAcquire<HasJoinInviteRewardVO> {


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public HasJoinInviteRewardVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        // The result is whatever BaseVO.createVOByMtopResponse builds from the response, and this
        // method does not inspect it.
        return BaseVO.createVOByMtopResponse(HasJoinInviteRewardVO.class, response);
    }

    @Override
    public String API_NAME() {
        // This name is under the mtop.lanlan prefix, unlike the mtop.lw.rainbow names used by the
        // friend, im and poststate descriptors.
        return "mtop.lanlan.user.activity.hasJoinActivity";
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
