/*
 * Receives the outcomes of reward-record requests: a refreshed first page or a further page of
 * records, and a cash-out result that carries an error code and message.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import com.alibaba.android.rainbow_data_remote.model.bean.InviteRewardRecordBean;

import java.util.List;

public interface RewardRecordCallback {
    void loadMoreRewardRecord(boolean success, List<InviteRewardRecordBean> results);

    void refreshRewardRecord(boolean success, List<InviteRewardRecordBean> result);

    void requestRewardCashOut(boolean success, String errorCode, String errorMessage);
}
