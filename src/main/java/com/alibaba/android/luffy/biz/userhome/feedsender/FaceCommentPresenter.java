/*
 * Declares operations on comments keyed by a leaderUserId string, plus setView, which takes the
 * FaceCommentView declared alongside.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceCommentBean;

public interface FaceCommentPresenter {
    void setView(FaceCommentView view);
    void refreshMessage(String leaderUserId);

    void loadMoreMessage(String leaderUserId);

    /**
     * Takes a FaceCommentBean in addition to the text and the leaderUserId.
     */
    void sendMessage(String content, String leaderUserId, FaceCommentBean comment);

    void requestInfo(String leaderUserId);

    void likeMysteryMan(String leaderUserId);

    void cancel();

}
