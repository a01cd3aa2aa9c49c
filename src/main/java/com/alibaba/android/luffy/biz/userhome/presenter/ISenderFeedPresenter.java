/*
 * Declares presenter operations for a user home feed: refreshing and paging posts, loading
 * pictures, labels and profile, adding and deleting labels, removing a friend, blacklist changes
 * and cancellation.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

public interface ISenderFeedPresenter {

    void refreshData();

    void loadMoreData();

    void loadUserPicList();

    void loadUserLabel();

    void loadUserProfile(boolean isSelf);

    void deleteOneLabel(String uid, String labelName, boolean isPublic);

    void deleteLabel(String uid, String labelName, boolean isPublic);

    void addLabel(String uid, String labelName, boolean isPublic);

    void cancel();

    void removeFriend(String uid);

    void addToBlackList(String uid);

    void removeFromBlackList(String uid);

}
