/*
 * Loads one sender's paged posts, home-page profile, labels and picture wall from remote APIs, and
 * reports each result to an ISenderFeedView. It also sends label edits, friend and blacklist
 * changes and say-hello messages, and uploads pictures or videos to the wall. Every remote call is
 * an Observable.fromCallable that builds a parameter map and calls ApiRequestProxy.acquireVO on
 * the io scheduler, then handles the result on the Android main thread. AtomicBoolean flags stop
 * overlapping feed, profile, label and picture-list loads, and each flag is cleared in its result
 * callback. Wall uploads run in a chain: first the file or files go through AusUtil, then the
 * result is published via CommunityInsertUserPicApi or the animoji presenter.
 */
package com.alibaba.android.luffy.biz.userhome.presenter;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.AnimojiPresenter;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.IAnimojiView;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.HomePageOtherHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.account.SaveLastSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityInsertUserPicApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityLabelSeeApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityUserPicListApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.CommunityLabelDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteOneLabelsApi;
import com.alibaba.android.rainbow_data_remote.api.friend.AddToBlackListApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRemoveApi;
import com.alibaba.android.rainbow_data_remote.api.friend.RemoveFromBlackListApi;
import com.alibaba.android.rainbow_data_remote.model.account.SaveLastSayHelloVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityInsertUserPicVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelSeeVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityUserPicListVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddLabelVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteOneLabelsVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddToBlackListVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRemoveVO;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveFromBlackListVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Presenter 论坛发贴人贴子流
 */

public class SenderFeedPresenter implements ISenderFeedPresenter {

    /**
     * Page size sent as pageSize on each feed request; Long.toString widens it, so the server
     * receives "20".
     */
    private final int MAX_SIZE = 20;
    /**
     * Whose feed, profile and pictures are loaded; written only by setUserID, which ignores null,
     * so it must be set before any load call.
     */
    private String mSenderID;
    private ISenderFeedView mFeedView;
    /**
     * Cursor returned by the last successful page. It is reset to 0 on refresh, so a refresh
     * always asks for the first page again.
     */
    private long mNextCursor = 0;
    /**
     * Set once per refresh and reused unchanged by every later loadMoreData, so all pages after a
     * refresh carry the same timestamp.
     */
    private long mTimestamp = 0;
    /**
     * Guard for the feed request. refreshData and loadMoreData claim it with getAndSet, and the
     * feed callback clears it on both failure and success.
     */
    private AtomicBoolean mRequesting = new AtomicBoolean(false);
    /**
     * Guard for the profile request, cleared first thing in the profile callback (and in the
     * relationship callback, which shares it).
     */
    private AtomicBoolean mUPRequesting = new AtomicBoolean(false);
    /**
     * Guard for loadUserLabel, cleared in the label callback.
     */
    private AtomicBoolean mUserLabelRequesting = new AtomicBoolean(false);
    /**
     * Guard for loadUserPicList, cleared in the picture-list callback.
     */
    private AtomicBoolean mUserPicRequesting = new AtomicBoolean(false);
    /**
     * Kept so cancel() can unsubscribe the feed request; replaced by each new request.
     */
    private Subscription mSubscription;
    /**
     * Holds whichever of the profile or relationship request started last.
     */
    private Subscription mUserProfileSubscription;
    /**
     * Holds whichever of the label or picture-list request started last, since requestUserPicList
     * also stores its subscription here.
     */
    private Subscription mUserLabelSubscription;
    private static final String TAG = "SenderFeedPresenter";
    /**
     * True when mSenderID equals the logged-in uid. It picks the self home-page API over the
     * other-user API, and makes the relationship request return null without calling the server.
     */
    private boolean mIsMyself;
    /**
     * Used only for wall content of type "j", which is handed to replaceAnimoji instead of the
     * insert API.
     */
    private AnimojiPresenter mAnimojiPresenter;
    /**
     * Forwards the animoji replacement result to the same view callback that normal wall
     * publishing uses, so the view handles both paths through onUploadFinished.
     */
    private IAnimojiView mAnimojiUploadCallBack = new IAnimojiView() {
        @Override
        public void replaceAnimoji(boolean success, PhotoWallMediaBean bean) {
            mFeedView.onUploadFinished(success, bean);
        }
    };

    /**
     * Creates the animoji presenter with the forwarding callback; the user ID must be supplied
     * later through setUserID.
     */
    public SenderFeedPresenter(){
        mAnimojiPresenter = new AnimojiPresenter(mAnimojiUploadCallBack);
    }

    /**
     * Sets the sender and computes mIsMyself at once. Unlike the no-arg constructor, this one does
     * not create mAnimojiPresenter.
     */
    public SenderFeedPresenter(String senderId){
        setUserID(senderId);
    }

    /**
     * Every result callback reports here, so this must be set before any request is started.
     */
    public void setFeedView(ISenderFeedView view) {
        mFeedView = view;
    }

    /**
     * A null uid is ignored and the previous ID and mIsMyself are kept. equals is called on
     * mSenderID, so a null current-user uid just makes mIsMyself false.
     */
    public void setUserID(String uid) {
        if (uid != null) {
            mSenderID = uid;
            mIsMyself = mSenderID.equals(UserManager.getInstance().getUid());
        }
    }

    /**
     *  下拉刷新
     */
    @Override
    public void refreshData() {
        // getAndSet returns the old value, so only the caller that flips false to true goes on.
        // clear() zeroes the cursor before the new timestamp is taken, so the first request is
        // sent with cursor 0 and the current time.
        if (!mRequesting.getAndSet(true)) {
            clear();
            mTimestamp = System.currentTimeMillis();
            request(mSenderID, mNextCursor, mTimestamp, true);
        }
    }

    /**
     *  上拉加载更多
     */
    @Override
    public void loadMoreData() {
        // Uses the cursor from the last response and the timestamp of the last refresh. If refresh
        // never ran, both are still 0.
        if (!mRequesting.getAndSet(true)) {
            request(mSenderID, mNextCursor, mTimestamp, false);
        }
    }

    /**
     * Only the three stored subscriptions are cancelled. Label edits, friend and blacklist calls,
     * say-hello and uploads are not stored anywhere and are not cancelled here.
     */
    @Override
    public void cancel() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        if (mUserProfileSubscription != null && !mUserProfileSubscription.isUnsubscribed()) {
            mUserProfileSubscription.unsubscribe();
            mUserProfileSubscription = null;
        }
        if (mUserLabelSubscription != null && !mUserLabelSubscription.isUnsubscribed()) {
            mUserLabelSubscription.unsubscribe();
            mUserLabelSubscription = null;
        }
    }

    @Override
    public void loadUserProfile(boolean isUsedForFeedSender) {
        // A second call while a profile request is in flight is dropped rather than queued.
        if (!mUPRequesting.getAndSet(true)) {
            requestUserProfie(isUsedForFeedSender);
        }
    }

    @Override
    public void loadUserLabel() {
        if (!mUserLabelRequesting.getAndSet(true)) {
            // Loads labels for the current sender with reference type "u", the same literal that
            // addLabel, deleteLabel and deleteOneLabel pass.
            requestUserLabels(mSenderID, "u");
        }
    }

    @Override
    public void loadUserPicList() {
        // Loads the picture wall for mSenderID; a second call while one is in flight is dropped.
        if (!mUserPicRequesting.getAndSet(true)) {
            requestUserPicList(mSenderID);
        }
    }

    @Override
    public void addLabel(String label, String userId, boolean isUsedForFeedSender) {
        // userId is passed as the label's referId, not mSenderID, so labels can be added for any
        // user.
        uploadLabel(label, userId, "u", isUsedForFeedSender);
    }

    @Override
    public void deleteLabel(String label, String userId, boolean isUsedForFeedSender) {
        // Routed to CommunityLabelDeleteApi; deleteOneLabel uses a different API but reports
        // through the same view callback.
        deleteLabelFromServer(label, userId, "u", isUsedForFeedSender);
    }

    @Override
    public void deleteOneLabel(String label, String referId, boolean isUsedForFeedSender) {
        deleteOneLabelsFromServer(label, referId, "u", isUsedForFeedSender);
    }

    @Override
    public void removeFriend(String uid) {
        // Fire-and-forget: no guard flag, and the subscription is not stored.
        removeFriendFromServer(uid);
    }

    @Override
    public void addToBlackList(String uid) {
        addToBlackListFromServer(uid);
    }

    @Override
    public void removeFromBlackList(String uid) {
        removeFromBlackListFromServer(uid);
    }

    /**
     * Reflects only the feed request, not the profile, label or picture loads.
     */
    public boolean isRequesting() {
        return mRequesting.get();
    }

    /**
     * Puts paging back to its start. refreshData sets a fresh timestamp right after this call.
     */
    private void clear() {
        mTimestamp = 0l;
        mNextCursor = 0l;
    }

    /**
     * Shows loading on the calling thread before any work begins. The parameters are built on the
     * io thread and the view is updated on the main thread.
     */
    private void request(final String uid, final long cursor, final long timestamp, final boolean isRefresh) {
        mFeedView.showLoading();
        mSubscription = Observable.fromCallable(new Callable<CommunityPostSeeByPageVO>() {
            @Override
            public CommunityPostSeeByPageVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("cursor", Long.toString(cursor));
                param.put("pageSize", Long.toString(MAX_SIZE));  // 请求20条数据
                param.put("senderId", uid);
                param.put("timestamp", Long.toString(timestamp));

                // acquireVO's result is cast to the page VO; a null return goes to the failure
                // branch in the callback.
                return (CommunityPostSeeByPageVO) ApiRequestProxy.acquireVO(
                        new CommunityPostSeeByPageApi(), param, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityPostSeeByPageVO>() {
            @Override
            public void call(CommunityPostSeeByPageVO result) {
                mFeedView.dissmissLoad();
                // On failure the loading indicator is already dismissed and the flag is cleared,
                // while mNextCursor is left unchanged, so the next loadMoreData asks for the same
                // page again.
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    // 请求失败
                    mRequesting.set(false);
                    return;
                }
                mFeedView.dissmissLoad();
                // A refresh replaces the list and a load-more appends to it, both with the same
                // post list type.
                if (isRefresh) {
                    mFeedView.refreshFeed(result.getPostlist());
                } else {
                    mFeedView.addFeed(result.getPostlist());
                }

                // The cursor is stored only after a successful page. For example, if a page
                // returns nextCursor 40, the next loadMoreData sends cursor "40".
                mNextCursor = result.getNextCursor();
                mRequesting.set(false);
            }
        });
    }

    /**
     * Fetches the home-page profile, choosing the API by mIsMyself.
     */
    private void requestUserProfie(final boolean isUsedForFeedSender) {
        mUserProfileSubscription = Observable.fromCallable(new Callable<UserHomePageVO>() {
            @Override
            public UserHomePageVO call() throws Exception {
                UserHomePageVO result;
                // The self API takes no parameters; for other users the sender ID is sent as
                // pagerId.
                if (mIsMyself) {
                    result = (UserHomePageVO) ApiRequestProxy.acquireVO(
                            new HomePageSelfHomePageApi(), null, null);
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("pagerId", mSenderID);
                    result = (UserHomePageVO) ApiRequestProxy.acquireVO(
                            new HomePageOtherHomePageApi(), param, null);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserHomePageVO>() {
            @Override
            public void call(UserHomePageVO result) {
                // The flag is cleared before the result is checked, so a failed load can be
                // retried at once.
                mUPRequesting.set(false);
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    // The error code is read only when result is non-null. "20010" is passed
                    // through as is, and every other failure, including a null result, is reported
                    // as "-1", with isUsedForFeedSender echoed back.
                    if (result != null && result.getErrorCode().equals("20010")) { // 拉黑
                        mFeedView.onLoadUserProfileError("20010", isUsedForFeedSender);
                    } else {
                        mFeedView.onLoadUserProfileError("-1", isUsedForFeedSender);
                    }
                    return;
                }
                LogUtils.i("requested user profile: ", result.toString());
                // The view is null-checked here but not on the error path above.
                if (mFeedView != null) {
                    mFeedView.fillUserProfile(result);
                }
            }
        });
    }

    /**
     * Shares mUserProfileSubscription and mUPRequesting with the profile request. A successful
     * result is only logged and is not passed to the view.
     */
    private void requestUserRelationship() {
        mUserProfileSubscription = Observable.fromCallable(new Callable<FriendRelationshipRequestVO>() {
            @Override
            public FriendRelationshipRequestVO call() throws Exception {
                FriendRelationshipRequestVO result = null;
                // For the user's own page no request is made, so the callback sees null and
                // returns early.
                if (!mIsMyself) {
                    Map<String, String> param = new HashMap<>();
                    param.put("targetUids", mSenderID);
                    result = (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO(
                            new FriendRelationshipRequestApi(), param, null);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRelationshipRequestVO>() {
            @Override
            public void call(FriendRelationshipRequestVO result) {
                mUPRequesting.set(false);
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    return;
                }
                LogUtils.i("requested relationship: ", result.toString());
            }
        });
    }

    /**
     * referId and referType are passed through unchanged as request parameters. On success the
     * list goes to addUserLabel; on failure nothing is reported and only the flag is reset.
     */
    private void requestUserLabels(final String referId, final String referType) {
        mUserLabelSubscription = Observable.fromCallable(new Callable<CommunityLabelSeeVO>() {
            @Override
            public CommunityLabelSeeVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("referId", referId);
                param.put("referType", referType);
                CommunityLabelSeeVO result = (CommunityLabelSeeVO) ApiRequestProxy.acquireVO(
                        new CommunityLabelSeeApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityLabelSeeVO>() {
            @Override
            public void call(CommunityLabelSeeVO result) {
                mUserLabelRequesting.set(false);
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    return;
                }
                if (mFeedView != null) {
                    mFeedView.addUserLabel(result.getList());
                }
            }
        });
    }

    /**
     * Failures are silent: the flag is reset and the view is not told.
     */
    private void requestUserPicList(final String uId) {
        mUserLabelSubscription = Observable.fromCallable(new Callable<CommunityUserPicListVO>() {
            @Override
            public CommunityUserPicListVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("uId", uId);
                CommunityUserPicListVO result = (CommunityUserPicListVO) ApiRequestProxy.acquireVO(
                        new CommunityUserPicListApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityUserPicListVO>() {
            @Override
            public void call(CommunityUserPicListVO result) {
                mUserPicRequesting.set(false);
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    return;
                }
                if (mFeedView != null) {
                    mFeedView.addUserPicList(result.getList());
                }
            }
        });
    }

    /**
     * Fire-and-forget label add. The view always gets uploadLabel with a success flag plus the
     * label and user ID it sent, so it can match the reply to its request.
     */
    private void uploadLabel(final String label, final String likeUserId, final String labelType, final boolean isUsedForFeedSender) {
        Observable.fromCallable(new Callable<AddLabelVO>() {
            @Override
            public AddLabelVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("referType", labelType);
                param.put("referId", likeUserId);
                param.put("content", label);
                AddLabelVO result = (AddLabelVO) ApiRequestProxy.acquireVO(
                        new AddLabelApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddLabelVO>() {
            @Override
            public void call(AddLabelVO result) {
                boolean ret = true;
                // Success requires a non-null result with both the transport check (isMtopSuccess)
                // and the business check (isBizSuccess) true.
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.uploadLabel(ret, label, likeUserId, isUsedForFeedSender);
                }
            }
        });
    }

    /**
     * Sends the same three parameters as uploadLabel and reports through deleteLabel with a
     * success flag.
     */
    private void deleteLabelFromServer(final String label, final String likeUserId, final String labelType, final boolean isUsedForFeedSender) {
        Observable.fromCallable(new Callable<CommunityLabelDeleteVO>() {
            @Override
            public CommunityLabelDeleteVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("referType", labelType);
                param.put("referId", likeUserId);
                param.put("content", label);
                CommunityLabelDeleteVO result = (CommunityLabelDeleteVO) ApiRequestProxy.acquireVO(
                        new CommunityLabelDeleteApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityLabelDeleteVO>() {
            @Override
            public void call(CommunityLabelDeleteVO result) {
                boolean ret = true;
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.deleteLabel(ret, label, likeUserId, isUsedForFeedSender);
                }
            }
        });
    }

    /**
     * Same parameters as deleteLabelFromServer but a different API; the view cannot tell the two
     * apart, since both call deleteLabel.
     */
    private void deleteOneLabelsFromServer(final String label, final String likeUserId, final String labelType, final boolean isUsedForFeedSender) {
        Observable.fromCallable(new Callable<DeleteOneLabelsVO>() {
            @Override
            public DeleteOneLabelsVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("referType", labelType);
                param.put("referId", likeUserId);
                param.put("content", label);
                DeleteOneLabelsVO result = (DeleteOneLabelsVO) ApiRequestProxy.acquireVO(
                        new DeleteOneLabelsApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DeleteOneLabelsVO>() {
            @Override
            public void call(DeleteOneLabelsVO result) {
                boolean ret = true;
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.deleteLabel(ret, label, likeUserId, isUsedForFeedSender);
                }
            }
        });
    }

    /**
     * Sends targetUid and reports removeFriend with the success flag and the uid it was given.
     */
    private void removeFriendFromServer(final String uid) {
        Observable.fromCallable(new Callable<FriendRemoveVO>() {
            @Override
            public FriendRemoveVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("targetUid", uid);
                FriendRemoveVO result = (FriendRemoveVO) ApiRequestProxy.acquireVO(
                        new FriendRemoveApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FriendRemoveVO>() {
            @Override
            public void call(FriendRemoveVO result) {
                boolean ret = true;
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.removeFriend(ret, uid);
                }
            }
        });
    }

    /**
     * Sends targetUid and reports onAddedToBlackList with the success flag and uid.
     */
    private void addToBlackListFromServer(final String uid) {
        Observable.fromCallable(new Callable<AddToBlackListVO>() {
            @Override
            public AddToBlackListVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("targetUid", uid);
                AddToBlackListVO result = (AddToBlackListVO) ApiRequestProxy.acquireVO(
                        new AddToBlackListApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AddToBlackListVO>() {
            @Override
            public void call(AddToBlackListVO result) {
                boolean ret = true;
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.onAddedToBlackList(ret, uid);
                }
            }
        });
    }

    /**
     * Sends targetUid and reports onRemovedFromBlackList with the success flag and uid.
     */
    private void removeFromBlackListFromServer(final String uid) {
        Observable.fromCallable(new Callable<RemoveFromBlackListVO>() {
            @Override
            public RemoveFromBlackListVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("targetUid", uid);
                RemoveFromBlackListVO result = (RemoveFromBlackListVO) ApiRequestProxy.acquireVO(
                        new RemoveFromBlackListApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RemoveFromBlackListVO>() {
            @Override
            public void call(RemoveFromBlackListVO result) {
                boolean ret = true;
                if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                    ret = false;
                }
                if (mFeedView != null) {
                    mFeedView.onRemovedFromBlackList(ret, uid);
                }
            }
        });
    }

    /**
     * Passes a null type, so the picture is published with type "p".
     */
    public void uploadWallContent(final PictureContent picContent, final WallPhotoBean toReplace){
        uploadWallContent(picContent, toReplace, null);
    }

    public void uploadWallContent(final PictureContent picContent, final WallPhotoBean toReplace, String type){
        final String picType = type;
        // Uploads the local picture first. Publishing starts only from the success callback, and a
        // failure goes straight to onUploadFinished(false, null).
        doUploadPic(picContent.getPictureURL(), new UploadListener() {
            @Override
            public void onUploadFinished(boolean success, String result) {
                if (!success) {
                    mFeedView.onUploadFinished(false, null);
                    return;
                }
                // The uploaded URL serves as both the image and the cover for a picture.
                String fileUrl = result;
                // A null type falls back to "p". A non-null toReplace supplies its userPicId,
                // which is later sent as deleteUserPicId.
                publishWallContentToServer(fileUrl, fileUrl, picType == null ? "p" : picType,
                        picContent.getPictureWidth(), picContent.getPictureHeight(),
                        toReplace == null ? null : toReplace.getUserPicId());
            }

            @Override
            public void onUploadProgress(int progress) {

            }
        });
    }

    /**
     * Passes a null type, so the video is published with type "v".
     */
    public void uploadWallContent(final VideoContent content, final WallPhotoBean bean){
        uploadWallContent(content, bean, null);
    }

    public void uploadWallContent(final VideoContent videoContent, final WallPhotoBean toReplace, String type){
        final String picType = type;
        // The cover image is uploaded first, and the video upload starts only after the cover
        // succeeds. If the cover fails, the video is never uploaded and the view gets one failure
        // callback.
        doUploadPic(videoContent.getVideoCoverImgURL(), new UploadListener() {
            @Override
            public void onUploadFinished(boolean success, String imagePath) {
                if (!success) {
                    mFeedView.onUploadFinished(false, null);
                    return;
                }
                final String coverUrl = imagePath;
                // Runs inside the cover callback, so coverUrl is known by the time the video
                // finishes.
                doUploadVideo(videoContent.getVideoURL(), new UploadListener() {
                    @Override
                    public void onUploadFinished(boolean success, String file) {
                        if (!success) {
                            mFeedView.onUploadFinished(false, null);
                            return;
                        }
                        // A null type falls back to "v". The video URL becomes the image ID and
                        // the cover URL becomes the cover ID.
                        String type = picType == null ? "v" : picType;
                        publishWallContentToServer(file, coverUrl, type,
                                videoContent.getVideoWidth(), videoContent.getVideoHeight(),
                                toReplace == null ? null : toReplace.getUserPicId());
                    }

                    @Override
                    public void onUploadProgress(int progress) {

                    }
                });
            }

            @Override
            public void onUploadProgress(int progress) {

            }
        });
    }

    /**
     * Not guarded or stored. The view gets onSendSayHelloResult(true) only when the result is
     * non-null and both checks pass, and false in every other case.
     */
    public void sendSayHelloMessage(final String fromId, final String toId, final String type){
        Observable.fromCallable(new Callable<SaveLastSayHelloVO>() {
            @Override
            public SaveLastSayHelloVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("fromId", fromId);
                param.put("toId", toId);
                param.put("animojiType", type);
                SaveLastSayHelloVO result = (SaveLastSayHelloVO) ApiRequestProxy.acquireVO(
                        new SaveLastSayHelloApi(), param, null);
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SaveLastSayHelloVO>() {
            @Override
            public void call(SaveLastSayHelloVO result) {
                if (result == null || !result.isBizSuccess() || !result.isMtopSuccess()) {
                    mFeedView.onSendSayHelloResult(false);
                }else{
                    mFeedView.onSendSayHelloResult(true);
                }
            }
        });
    }

    /**
     * Uploads with extension ".mp4" and the value 3, which is also given to the callback adapter.
     * Completion is signalled from onProcessUrl, not onSuccess; onSuccess only calls super.
     */
    private void doUploadVideo(String localPath, final UploadListener listener) {
        AusUtil.getInstance().doUpload(localPath, ".mp4", 3, new AusUtil.UploadCBAdapter(3) {
            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                if (listener != null) {
                    listener.onUploadFinished(true, url);
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult iTaskResult) {
                super.onSuccess(task, iTaskResult);
            }

            // super is not called here, unlike the other overrides; the listener gets false with a
            // null URL.
            @Override
            public void onFailure(IUploaderTask iUploaderTask, com.uploader.export.c iUploaderException) {
                if (listener != null) {
                    listener.onUploadFinished(false, null);
                }
            }

            // Progress is forwarded, but both wall-upload callers leave onUploadProgress empty.
            @Override
            public void onProgress(IUploaderTask iUploaderTask, int i) {
                super.onProgress(iUploaderTask, i);
                if (listener != null) {
                    listener.onUploadProgress(i);
                }
            }
        });
    }

    /**
     * The picture counterpart of doUploadVideo, using ".jpeg" and the value 2, with logging at
     * each step. The listener is told of success from onProcessUrl with the URL it receives.
     */
    private void doUploadPic(final String filePath, final UploadListener uploadListener) {
        AusUtil.getInstance().doUpload(filePath, ".jpeg", 2, new AusUtil.UploadCBAdapter(2) {
            @Override
            public void onProcessUrl(String url) {
                LogUtils.i(TAG, "onProcessUrl " + url);
                super.onProcessUrl(url);
                if (uploadListener != null) {
                    uploadListener.onUploadFinished(true, url);
                }
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult iTaskResult) {
                LogUtils.i(TAG, "onSuccess " + task.getFilePath());
                super.onSuccess(task, iTaskResult);
            }

            @Override
            public void onFailure(IUploaderTask iUploaderTask, com.uploader.export.c iUploaderException) {
                // Logs the local path and two fields of the uploader exception, then reports
                // failure with a null URL.
                LogUtils.e(TAG, "ausUploadPic onFailure " + filePath + ",result " + iUploaderException.a + "," + iUploaderException.c);
                if (uploadListener != null) {
                    uploadListener.onUploadFinished(false, null);
                }
            }

            @Override
            public void onProgress(IUploaderTask iUploaderTask, int i) {
                super.onProgress(iUploaderTask, i);
                LogUtils.i(TAG, "onProgress " + i);
                if (uploadListener != null) {
                    uploadListener.onUploadProgress(i);
                }
            }
        });
    }

    /**
     * Type "j" goes to replaceAnimoji with the cover and image IDs and the current character's
     * name, and its result returns through mAnimojiUploadCallBack. Every other type is inserted
     * through CommunityInsertUserPicApi.
     */
    private void publishWallContentToServer(String imageId, String coverImageId, String type,
                                            float width, float height, String userPicId){
        if(type != null && type.equals("j")){
            mAnimojiPresenter.replaceAnimoji(coverImageId, imageId,
                    CharacterManager.getInstance().getCurrentCharacter().getName());
        }else {
            // The arguments are copied into final locals so the anonymous Callable can capture
            // them.
            final String fImageId = imageId;
            final String fCoverImageId = coverImageId;
            final String fType = type;
            final float fWidth = width;
            final float fHeight = height;
            final String oldUserPicId = userPicId;
            Observable.fromCallable(new Callable<CommunityInsertUserPicVO>() {
                @Override
                public CommunityInsertUserPicVO call() throws Exception {
                    Map<String, String> param = new HashMap<>();
                    param.put("picAdder", fImageId);
                    param.put("coverAddr", fCoverImageId);
                    param.put("picType", fType);
                    // Sizes are sent as float strings; for example, a width of 720 is sent as
                    // "720.0".
                    param.put("width", String.valueOf(fWidth));
                    param.put("height", String.valueOf(fHeight));

                    // TextUtils.isEmpty treats null and "" the same, so deleteUserPicId is sent
                    // only when a wall item with an ID is being replaced.
                    if (!TextUtils.isEmpty(oldUserPicId)) {
                        param.put("deleteUserPicId", oldUserPicId);
                    }
                    CommunityInsertUserPicVO result = (CommunityInsertUserPicVO) ApiRequestProxy.acquireVO(
                            new CommunityInsertUserPicApi(), param, null);
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommunityInsertUserPicVO>() {
                @Override
                public void call(CommunityInsertUserPicVO result) {
                    if (result == null || !result.isMtopSuccess() || !result.isBizSuccess()) {
                        mFeedView.onUploadFinished(false, null);
                        return;
                    }
                    // On success the view receives the bean built by the server rather than the
                    // local content.
                    mFeedView.onUploadFinished(true, result.getBean());
                }
            });
        }
    }

    /**
     * Callback used by the upload helpers: onUploadFinished carries the uploaded URL on success
     * and null on failure, and onUploadProgress carries the uploader's progress value.
     */
    public interface UploadListener {
        void onUploadFinished(boolean isSuccess, String url);

        void onUploadProgress(int progress);
    }
}
