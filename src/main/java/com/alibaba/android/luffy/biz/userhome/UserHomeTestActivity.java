/*
 * Loads the current user's home data through UserHomePresenter and shows only the feed. Every
 * overridden callback in feedListener has an empty body except refreshFeed, so profile, label,
 * waterfall, upload and relation results are dropped. onCreate inflates item_user_feed and finds
 * the UserFeedLayout. It then creates the presenter, registers the listener, sets the user id from
 * UserManager and requests a refresh.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.os.Bundle;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.userhome.presenter.UserHomeCallback;
import com.alibaba.android.luffy.biz.userhome.presenter.UserHomePresenter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetPostAoiResultVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.MediaInfoBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;

import java.util.List;

public class UserHomeTestActivity extends BaseActivity {

    private UserFeedLayout feedLayout;
    private UserHomePresenter presenter;

    /**
     * Built at field initialisation, before feedLayout is assigned. refreshFeed therefore depends
     * on initViews having run before any result arrives.
     */
    private UserHomeCallback feedListener = new UserHomeCallback() {
        @Override
        public void fillUserProfile(UserHomePageVO user) {

        }

        @Override
        public void onLoadUserProfileError(String errorMsg, boolean needRetry) {

        }

        @Override
        public void refreshFeed(List<PostBean> feed) {
            // Replaces the layout's feed with each refreshed list. Added pages go to addFeed,
            // which ignores them.
            feedLayout.setFeed(feed);
        }

        @Override
        public void addFeed(List<PostBean> feed) {

        }

        @Override
        public void addWaterfall(List<PostModel> waterfall) {

        }

        @Override
        public void refreshWaterfall(List<PostModel> waterfall, boolean hasMore) {

        }

        @Override
        public void onUploadFinished(boolean isSuccess, MediaInfoBean media, int position) {

        }

        @Override
        public void addUserLabel(List<LabelResultListBean> label) {

        }

        @Override
        public void uploadLabel(boolean isSucess, String id, String labelName, boolean isSelf) {

        }

        @Override
        public void deleteLabel(boolean isSuccess, String errorMsg, String labelName, boolean isUserPage) {

        }

        @Override
        public void onFenceListLoaded(GetPostAoiResultVO fenceVO, long timeStamp, boolean isLoadMore) {

        }

        @Override
        public void onRemovedFromBlackList(boolean success, String errorMsg) {

        }

        @Override
        public void removeFriend(boolean success, String errorMsg) {

        }

        @Override
        public void onAddedToBlackList(boolean success, String errorMsg) {

        }

        @Override
        public void addUserPicList(List<MediaInfoBean> picList) {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void dissmissLoad() {

        }

        @Override
        public void onSendSayHelloResult(boolean success) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_user_feed);
        // initViews must come before loadData so that feedLayout is set when the presenter reports
        // back.
        initViews();
        loadData();
    }


    /**
     * The listener and user id are set before refreshData is called, so the request has a user id
     * and its results have a receiver.
     */
    private void loadData() {
        presenter = new UserHomePresenter();
        presenter.setFeedView(feedListener);
        presenter.setUserID(UserManager.getInstance().getUid());
        presenter.refreshData();
    }

    private void initViews() {
        feedLayout = findViewById(R.id.iuf_feedlayout);
    }
}
