/*
 * Extends the label callbacks with lit state, a label blacklist check, labels others got,
 * relationship, and the results of add-face, add-friend and send-score operations.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;

/**
 * showUpdateFaceIdResult has the same signature as FaceCommentView's, so one class implementing
 * both supplies a single method.
 */
public interface FaceLinkLabelView extends FaceLabelView {

    // 显示人脸是否已点亮
    void showFaceIsLighted(boolean isNeedCardTip, boolean isLighted);

    // 显示标签是否被拉黑
    void showCheckLabelBlackedView(boolean islabeled);

    // 展示他人获得的标签
    void showOtherGetLabelsView(FaceLinkOtherLabelBean labels);

    // 展示关系
    void showRelationshipView(boolean showChangeContacts, boolean isFriend);

    // 显示添加脸操作
    void showAddFaceOperateView(String faceId, boolean isSuc);

    // 显示添加好友操作
    void showAddFriendOperateView(boolean isStranger);

    // 显示送分操作
    void showSendScoreOperateView(boolean isNeedGuideTips);

    // 显示更新脸ID的结果
    void showUpdateFaceIdResult(boolean isSuc);

}
