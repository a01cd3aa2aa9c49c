/*
 * Declares presenter operations keyed by an id: refreshing and paging messages, requesting info,
 * sending a message with an optional related comment, liking, and binding or cancelling.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;

public interface IMysteryManPresent {

    void refreshMessage(String id);

    void loadMoreMessage(String id);

    void requestInfo(String id);

    void setView(IMysteryManView view);

    void cancel();

    void sendMessage(String faceLinkId, String message, FaceCommentBean relatedComment);

    void likeMysteryMan(String faceLinkId);

}
