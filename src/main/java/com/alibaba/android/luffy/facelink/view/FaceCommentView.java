/*
 * Contract a comment screen implements to render results: a comment list with its refresh type, a
 * secret comment, posting, deleting an item at a position, adding a face and updating a face id.
 * Most methods carry an isSuc flag, so the view must handle the failure case too.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;

public interface FaceCommentView {

    // 展示评论列表
    void showCommentListView(FaceCommentListBean beans, RefreshType type, boolean isSuc);
    // 显示秘密评论
    void showSecretCommentView(SecretCommentBean info);
    // 展示发布评论
    void showCommentSendView(boolean isSuc);
    // 删除评论/匿名评论
    void showCommentDeleteView(FaceCommentBean info, int position, boolean isSuc);
    // 显示添加脸的结果
    void showAddFaceView(String commentId, boolean isSuc);
    // 显示更新脸ID的结果
    void showUpdateFaceIdResult(boolean isSuc);
}
