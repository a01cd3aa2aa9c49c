/*
 * Applies for a payout of the activity reward in one remote call: acquireVO hands this descriptor
 * and the caller's maps to ApiRequestUtils.apiRequestSync and builds a RewardCashOutVO from the
 * MtopResponse via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.invite;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.invite.RewardCashOutVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：活动奖励提现
 */
public class RewardCashOutApi implements BaseApi, IVOAcquire<RewardCashOutVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public RewardCashOutVO acquireVO(Map paramMap, Map headerMap) {
        // No parameters are added here, so the request carries only the caller's paramMap and
        // headerMap.
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(RewardCashOutVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.activity.applyActivityReward";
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
        // Only the token flag is true; the ecode and session flags return false.
        return true;
    }
}
