/*
 * Declares user-home operations covering profile, feed, posts, pictures, friends, blacklist and
 * labels, plus cancel; every method returns void.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

public interface UserHomePresenter {

    void loadUserProfile(boolean onlyBasicInfo);
    void refreshData();
    void loadMoreData();
    void refreshUserPosts(String targetId);
    void loadMoreUserPosts();
    void removeFriend(String userId);
    void addToBlackList(String userId);
    void removeFromBlackList(String userId);
    void loadUserPicList();
    void loadUserLabel();
    /**
     * addLabel, deleteLabel and deleteOneLabel all take the same userId, labelId and show
     * parameters.
     */
    void addLabel(String userId, String labelId, boolean show);
    void deleteLabel(String userId, String labelId, boolean show);
    void deleteOneLabel(String userId, String labelId, boolean show);
    void cancel();
}
