/*
 * Declares the callbacks a view receives from a mystery-man presenter: comment lists for refresh
 * or paging, the label info result, and success flags for sending a message and liking.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;

import java.util.List;

public interface IMysteryManView {

    void refreshMessage(List<FaceCommentBean> commentBeanList);

    void loadMoreMessage(List<FaceCommentBean> commentBeanList);

    void requestInfoResult(FaceLinkOtherLabelBean faceLinkLabelBean);

    void sendMessageResult(boolean success);

    void likeMysteryManResult(boolean success);

}
