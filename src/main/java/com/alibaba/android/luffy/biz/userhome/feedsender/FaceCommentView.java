/*
 * Declares callbacks that take comment lists, boolean outcomes and a FaceLinkOtherLabelBean; their
 * names mirror FaceCommentPresenter's refresh, load-more, send, info and like operations.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;

import java.util.List;

public interface FaceCommentView {
    void refreshMessage(List<FaceCommentBean> beans);
    void sendMessageResult(boolean result);
    void loadMoreMessage(List<FaceCommentBean> beans);
    void requestInfoResult(FaceLinkOtherLabelBean info);
    void likeMysteryManResult(boolean result);
}
