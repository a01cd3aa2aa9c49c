/*
 * Pages through the user's invite-reward activity records: acquireVO passes this descriptor with
 * the caller's maps to ApiRequestUtils.apiRequestSync and wraps the MtopResponse as an
 * InviteRewardRecordVO. The class holds no paging state, so the caller tracks the position between
 * calls.
 */
package com.alibaba.android.rainbow_data_remote.api.invite;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.invite.InviteRewardRecordVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：邀请有奖活动_查询用户参与活动的记录
 */
public class InviteRewardRecordApi implements BaseApi, IVOAcquire<InviteRewardRecordVO> {

    /**
     * Cursor and limit are key names only; acquireVO neither sets nor advances them, so each page
     * is chosen solely by what the caller places under these keys in paramMap.
     */
    public final static String KEY_CURSOR = "cursor";
    public final static String KEY_LIMIT = "limit";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public InviteRewardRecordVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(InviteRewardRecordVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.activity.queryActivityRecordByPage";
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
