/*
 * Describes mtop.lw.rainbow.im.group.userExitGroup at version 1.0 over POST. acquireVO forwards
 * this object with param and ext to ApiRequestUtils.apiRequestSync and returns a LogoutTribeVO
 * made by BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.LogoutTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 普通群组-离开群组
 */
public class LogoutNormalTribeApi implements BaseApi, IVOAcquire<LogoutTribeVO> {

    public static final String GROUP_ID = "groupId";//群组id

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * This is the group-namespace counterpart of LogoutTribeApi, which calls
     * mtop.lw.rainbow.im.tribe.userExitTribe keyed by tribeId. Both produce LogoutTribeVO, so the
     * endpoint depends only on which class is used.
     */
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.userExitGroup";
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
    public LogoutTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(LogoutTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
