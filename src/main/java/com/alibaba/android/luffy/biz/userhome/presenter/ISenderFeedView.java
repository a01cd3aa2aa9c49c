/*
 * Declares the callbacks a user home feed view receives: post lists that replace or extend the
 * feed, loading indicator control, wall photos, labels and profile data, and result callbacks for
 * label changes, photo upload, greeting, friend removal and blacklist changes. Most result
 * callbacks carry a success flag, and those about a user also carry the uid they concern.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;

import java.util.List;

public interface ISenderFeedView {

    void refreshFeed(List<PostBean> postItems);

    void showLoading();

    void dissmissLoad();

    void addFeed(List<PostBean> postItems);

    void addUserPicList(List<WallPhotoBean> wallPhotos);

    void addUserLabel(List<LabelResultListBean> labelList);

    /**
     * The parameter named labelList carries a single UserHomePageVO profile, not a list.
     */
    void fillUserProfile(UserHomePageVO labelList);

    void onLoadUserProfileError(String errorMsg, boolean removeFriendVisible);

    void uploadLabel(boolean isPublic, String uid, String labelName, boolean isSave);

    void deleteLabel(boolean isPublic, String uid, String labelName, boolean isSave);

    void onUploadFinished(boolean success, WallPhotoBean item);

    void onSendSayHelloResult(boolean success);

    void removeFriend(boolean success, String uid);

    void onAddedToBlackList(boolean success, String uid);

    void onRemovedFromBlackList(boolean success, String uid);

}
