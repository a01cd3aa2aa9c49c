/*
 * Declares the results an invite screen receives, each as a success flag plus its payload:
 * refreshing and paging light-code lists, fetching normal invitation codes with an error message,
 * deleting a light entry, the invite count, the inviter and the reward-join status.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;

import java.util.List;

public interface InviteCallback {
    void refreshLightCode(boolean success, List<FaceLightBean> codeList);

    void loadMoreLightCode(boolean success, List<FaceLightBean> codeList);

    void requestNormalCode(boolean success, List<InvitationCodeBean> codes, String errMsg);

    void deleteInvite(boolean success, FaceLightBean light);

    void requestInviteCount(boolean success, int count);

    void requestInviter(boolean success, InviterGetBean inviter);

    void requestHasJoinReward(boolean success, HasJoinInviteRewardBean result);
}
