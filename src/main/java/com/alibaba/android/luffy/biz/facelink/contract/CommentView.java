/*
 * Callbacks for a comment screen: a loaded FaceCommentListBean with its RefreshType and an
 * empty-result flag, delete and send outcomes as booleans (delete also carries the item and its
 * list position), plus face-add and secret-comment results.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import com.alibaba.android.luffy.commons.RefreshType;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SecretCommentBean;

public interface CommentView {

    void showCommentListView(FaceCommentListBean commentListBean, RefreshType refreshType,boolean isNoData);
    void showCommentDeleteView(FaceCommentBean commentBean,int position,boolean isSuccess);
    void showCommentSendView(boolean isSucess);
    void showAddFaceView(String faceId,boolean isEdit);
    void showSecretCommentView(SecretCommentBean secretCommentBean);
}
