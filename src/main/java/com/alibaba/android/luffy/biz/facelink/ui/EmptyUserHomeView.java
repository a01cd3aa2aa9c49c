/*
 * Gives a UserHomeView whose callbacks all do nothing. An instance can be handed to any code that
 * requires a UserHomeView, and every result it reports is dropped. These results include profile
 * data, blacklist and friend changes, uploads, feeds, labels, post tabs and picture lists. No
 * state is kept, so the same instance can be shared or reused freely.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import com.alibaba.android.luffy.biz.userhome.feedsender.UserHomeView;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

/**
 * Package-private, so only code in this package can create one; because every method body is
 * empty, calls in any order and with null arguments have no effect.
 */
class EmptyUserHomeView implements UserHomeView {
    @Override
    public void showLoading() {

    }

    @Override
    public void dissmissLoad() {

    }

    @Override
    public void fillUserProfile(UserHomePageVO userHomePageVO) {

    }

    @Override
    public void onLoadUserProfileError(String msg, String otherUid, boolean isNeedToShowInvite) {

    }

    @Override
    public void onAddedToBlackList(boolean isBlack, String otherUid) {

    }

    @Override
    public void onRemovedFromBlackList(boolean out, String otherUid) {

    }

    @Override
    public void onUploadFinished(boolean isSuccess, MediaData mediaData, int submitTimes) {

    }

    @Override
    public void addFeed(List<PostBean> r) {

    }

    @Override
    public void refreshFeed(List<PostBean> r) {

    }

    @Override
    public void removeFriend(boolean success, String otherUid) {

    }

    @Override
    public void onSendSayHelloResult(boolean ret) {

    }

    @Override
    public void uploadLabel(boolean success, String msg, String otherUid, boolean callFromNews) {

    }

    @Override
    public void deleteLabel(boolean success, String msg, String otherUid, boolean callFromNews) {

    }

    @Override
    public void onUserPostTabsLoaded(String uid, List<PostTabBean> list) {

    }

    @Override
    public void addUserPosts(List<FeedPostBean> postBeanList, String lastId) {

    }

    @Override
    public void refreshUserPosts(boolean isShowSend, List<FeedPostBean> postBeanList, boolean isShowRevoke, String lastId) {

    }

    @Override
    public void addUserLabel(List<LabelResultListBean> list) {

    }

    @Override
    public void addUserPicList(List<MediaData> list) {

    }
}
