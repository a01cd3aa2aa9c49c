/*
 * Declares display callbacks for a user home page that take profile data, post and feed lists,
 * pictures and label results. Several take a boolean result together with the userId or labelId
 * involved, and their names match UserHomePresenter's operations.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

public interface UserHomeView {
    void showLoading();
    void dissmissLoad();
    void fillUserProfile(UserHomePageVO userProfile);
    void refreshFeed(List<PostBean> datas);
    void addFeed(List<PostBean> datas);
    /**
     * Takes refresh success, whether more posts exist and the feedType, whereas addUserPosts takes
     * only the list and the feedType.
     */
    void refreshUserPosts(boolean refreshSucc, List<FeedPostBean> datas, boolean hasMore, String feedType);
    void addUserPosts(List<FeedPostBean> datas, String feedType);
    void removeFriend(boolean result, String userId);
    void onAddedToBlackList(boolean result, String userId);
    void onRemovedFromBlackList(boolean result, String userId);
    void onSendSayHelloResult(boolean result);
    void addUserPicList(List<MediaData> datas);

    void onUserPostTabsLoaded(String base, List<PostTabBean> list);

    /**
     * Takes the visitId, an error message and a needRetry flag.
     */
    void onLoadUserProfileError(String visitId, String errorMsg, boolean needRetry);

    void onUploadFinished(boolean same, MediaData data, int selectPosition);

    void addUserLabel(List<LabelResultListBean> data);

    /**
     * uploadLabel and deleteLabel each take a boolean result plus a user id, labelId and show, the
     * same parameter shape as UserHomePresenter's addLabel and deleteLabel.
     */
    void uploadLabel(boolean result, String mGuestUserId, String labelId, boolean show);

    void deleteLabel(boolean result, String mGuestUserId, String labelId, boolean show);
}
