/*
 * Adds to the shared label callbacks the results for another person's page: relationship state,
 * their labels, score sending, face adding and friend adding.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;

public interface LabelOtherView extends LabelBaseView{

    void showRelationshipView(boolean isFriend,boolean isDel);
    void showOtherGetLabelsView(FaceLinkOtherLabelBean labelBean);
    void showSendScoreOperateView(boolean isSendScore);
    void showAddFaceOperateView(String faceId,boolean isEdit);
    void showAddFriendOperateView(boolean isAddFriend);
}
