/*
 * Drives a user home page: it fetches the profile, labels, photo wall, paged feed and time-ordered
 * posts for the user set by setUserID, and sends label, friend, blacklist and greeting changes,
 * reporting each result to the UserHomeView. Every server call puts string parameters in a map,
 * runs ApiRequestProxy.acquireVO on the io scheduler and handles the reply on the Android main
 * thread; a null reply or a failed Mtop or business flag counts as failure. AtomicBoolean flags
 * skip a new feed, profile, label, picture-list or posts load while one of that kind is pending,
 * and refreshUserPosts first drops a pending posts load. Photo-wall uploads send files through
 * AusUtil, then insertUserPic records the uploaded URLs.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.uploader.export.ITaskResult;
import com.uploader.export.TaskError;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.api.HomePageOtherHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.account.SaveLastSayHelloApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityInsertUserPicApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityLabelSeeApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityUserPicListApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetUserPostByTimeDescApi;
import com.alibaba.android.rainbow_data_remote.api.community.GetUserPostStatisticsApi;
import com.alibaba.android.rainbow_data_remote.api.community.comment.CommunityLabelDeleteApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.AddLabelApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.DeleteOneLabelsApi;
import com.alibaba.android.rainbow_data_remote.api.friend.AddToBlackListApi;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRemoveApi;
import com.alibaba.android.rainbow_data_remote.api.friend.RemoveFromBlackListApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetUserPostByTimeDescVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityInsertUserPicVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelDeleteVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelSeeVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityUserPicListVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserPostStatisticsVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddLabelVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteOneLabelsVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddToBlackListVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRemoveVO;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveFromBlackListVO;
import com.alibaba.android.rainbow_data_remote.model.account.SaveLastSayHelloVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SenderFeedPresenter implements UserHomePresenter {
    /**
     * Log tag used by the image upload callbacks.
     */
    private static final String TAG = "SenderFeedPresenter";

    /**
     * Receives every result; it is set once in the constructor and not replaced here.
     */
    private UserHomeView view;

    /**
     * Set by setUserID and read by every load method, so it must be set before loading.
     */
    protected String userId;

    /**
     * Default for the posts filter and the message passed when a profile load gets no reply.
     */
    private final static String EMPTY_STRING = "";

    /**
     * Sent as pageSize for feed pages; posts use their own fixed limit of 40.
     */
    private final int pageSize = 20;

    /**
     * Handles kept so cancel() can stop pending loads; uploads, label edits, friend and blacklist
     * calls are not stored and cannot be stopped through them.
     */
    private Subscription feedSubscription;
    private Subscription profileSubscription;
    private Subscription userLabelSubscription;
    private Subscription postsSubscription;

    /**
     * Cursor for the next feed page, taken from each successful reply and set back to 0 by
     * resetPaging.
     */
    private long nextCursor = 0;
    /**
     * True when userId equals the logged-in uid; it selects the self or the other-user profile
     * API.
     */
    private boolean isSelf;
    /**
     * Stamped by refreshData and sent as timestamp with that refresh and every following load-more
     * page; 0 until the first refresh.
     */
    private long lastRefreshTime = 0;


    /**
     * Maps a visible filter value to the gmtCreate of the last post received for it, sent as
     * createTime on the next load-more; "0" marks a fresh start.
     */
    private HashMap<String, String> postCreateTimes = new HashMap<>(6);
    /**
     * Each flag is set with getAndSet(true) before its request starts and cleared in that
     * request's subscriber.
     */
    private AtomicBoolean feedRequesting = new AtomicBoolean(false);
    private AtomicBoolean profileRequesting = new AtomicBoolean(false);
    private AtomicBoolean labelRequesting = new AtomicBoolean(false);
    private AtomicBoolean picListRequesting = new AtomicBoolean(false);
    private AtomicBoolean postsRequesting = new AtomicBoolean(false);
    /**
     * Current posts filter; updateVisible turns null or empty into EMPTY_STRING.
     */
    private String visible;

    public SenderFeedPresenter(@NonNull UserHomeView view) {
        this.view = view;
    }

    /**
     * Records an uploaded picture or video on the photo wall: sends the media and cover URLs,
     * picType and size, plus deleteUserPicId when one is given, then reports to the view with
     * index passed back unchanged; on success the reply bean is turned into a MediaData.
     */
    final void insertUserPic(String picAdder, String coverAddr, String picType,
                             float width, float height, String deleteUserPicId,
                             int index) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("picAdder", picAdder);
            map.put("coverAddr", coverAddr);
            map.put("picType", picType);
            // Floats go as strings, e.g. a width of 720f is sent as "720.0".
            map.put("width", String.valueOf(width));
            map.put("height", String.valueOf(height));
            // Left out of the map when null or empty.
            if (!TextUtils.isEmpty(deleteUserPicId)) {
                map.put("deleteUserPicId", deleteUserPicId);
            }
            return (CommunityInsertUserPicVO) ApiRequestProxy.acquireVO(new CommunityInsertUserPicApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CommunityInsertUserPicVO vo) -> {
                    // Failure gives the view false and a null MediaData for the same index.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        view.onUploadFinished(false, null, index);
                        return;
                    }
                    view.onUploadFinished(true, MediaData.newInstance(vo.getBean()), index);
                });
    }

    /**
     * Asks the server to remove targetUid as a friend and hands success and the uid to the view.
     */
    private void requestRemoveFriend(String targetUid) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("targetUid", targetUid);
            return (FriendRemoveVO) ApiRequestProxy.acquireVO(new FriendRemoveApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((FriendRemoveVO vo) -> {
                    // Success needs a non-null reply with both the Mtop and business flags set.
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.removeFriend(success, targetUid);
                    }
                });
    }

    private void requestRemoveFromBlackList(String targetUid) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("targetUid", targetUid);
            return (RemoveFromBlackListVO) ApiRequestProxy.acquireVO(new RemoveFromBlackListApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RemoveFromBlackListVO vo) -> {
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.onRemovedFromBlackList(success, targetUid);
                    }
                });
    }

    /**
     * Loads one feed page of up to pageSize posts by userId from cursor; refresh replaces the
     * view's list, otherwise the page is appended. The caller must have set feedRequesting
     * already, and the subscriber clears it on both success and failure.
     */
    private void requestFeedList(String userId, long cursor, long timestamp, boolean refresh) {
        view.showLoading();
        feedSubscription = rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("cursor", Long.toString(cursor));
            map.put("pageSize", Long.toString(pageSize));
            map.put("senderId", userId);
            map.put("timestamp", Long.toString(timestamp));
            return (CommunityPostSeeByPageVO) ApiRequestProxy.acquireVO(new CommunityPostSeeByPageApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CommunityPostSeeByPageVO vo) -> {
                    view.dissmissLoad();
                    // On failure nextCursor is left unchanged, so the next loadMoreData asks for
                    // the same page again.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        feedRequesting.set(false);
                        return;
                    }
                    view.dissmissLoad();
                    if (refresh) {
                        view.refreshFeed(vo.getPostlist());
                    } else {
                        view.addFeed(vo.getPostlist());
                    }
                    // Stored for the next loadMoreData; refreshData puts it back to 0.
                    nextCursor = vo.getNextCursor();
                    feedRequesting.set(false);
                });
    }

    /**
     * Fetches the labels on referId of referType and passes the list to the view.
     */
    private void requestUserLabels(String referId, String referType) {
        userLabelSubscription = rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("referId", referId);
            map.put("referType", referType);
            return (CommunityLabelSeeVO) ApiRequestProxy.acquireVO(new CommunityLabelSeeApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CommunityLabelSeeVO vo) -> {
                    // Cleared before the checks, so a failed reply still allows loadUserLabel to
                    // retry.
                    labelRequesting.set(false);
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        return;
                    }
                    if (view != null) {
                        view.addUserLabel(vo.getList());
                    }
                });
    }

    /**
     * Fetches the photo-wall items of userId, converts them with toMediaDataList and passes them
     * to the view; picListRequesting is cleared before the checks so a failure allows a retry.
     */
    private void requestUserPicList(String userId) {
        userLabelSubscription = rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("uId", userId);
            return (CommunityUserPicListVO) ApiRequestProxy.acquireVO(new CommunityUserPicListApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CommunityUserPicListVO vo) -> {
                    picListRequesting.set(false);
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        return;
                    }
                    if (view != null) {
                        view.addUserPicList(toMediaDataList(vo.getList()));
                    }
                });
    }

    /**
     * Loads up to 40 posts of userId for the visibleValue filter. A refresh sends createTime "0";
     * a load-more sends the value saved in postCreateTimes for that filter, so each filter pages
     * on its own.
     */
    private void requestUserPosts(@NonNull final String userId, String visibleValue, final boolean refresh) {
        view.showLoading();
        // getAndSet returns the old value, so a call while a posts load is pending returns here.
        if (postsRequesting.getAndSet(true)) {
            return;
        }
        postsSubscription = rx.Observable.fromCallable(() -> {
            final HashMap<String, String> map = new HashMap<>();
            ApiRequestProxy.fillMapIfNOTEmpty(map, "beViewedUid", userId);
            ApiRequestProxy.fillMapIfNOTEmpty(map, "createTime",
                    refresh ? "0" : postCreateTimes.get(visibleValue));
            ApiRequestProxy.fillMapIfNOTEmpty(map, "limit", "40");
            ApiRequestProxy.fillMapIfNOTEmpty(map, "visible", visibleValue);

            return (GetUserPostByTimeDescVO) ApiRequestProxy.acquireVO(new GetUserPostByTimeDescApi(), map, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((GetUserPostByTimeDescVO vo) -> {
                    view.dissmissLoad();
                    postsRequesting.set(false);
                    // Failure is reported with a null list through the same refresh or append path
                    // the success case uses.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (refresh) {
                            view.refreshUserPosts(false, null, false, visibleValue);
                        } else {
                            view.addUserPosts(null, visibleValue);
                        }
                        return;
                    }
                    List<FeedPostBean> feedPostList = vo.getFeedPostList();
                    if (refresh) {
                        view.refreshUserPosts(true, feedPostList, false, visibleValue);
                    } else {
                        view.addUserPosts(feedPostList, visibleValue);
                    }
                    // Only a non-empty page moves the cursor; an empty or failed page keeps the
                    // last createTime, so the next load-more asks from the same point.
                    if (feedPostList != null && !feedPostList.isEmpty()) {
                        postCreateTimes.put(visibleValue,
                                String.valueOf(feedPostList.get(feedPostList.size() - 1).getPost().getGmtCreate()));
                    }
                });
    }

    /**
     * Loads the profile from the self API with no parameters when isSelf, otherwise from the
     * other-user API with uid. On failure the view gets the reply's error code and message, or
     * "-1" and an empty message when there is no reply, together with showError.
     */
    private void requestUserProfile(boolean showError) {
        profileSubscription = rx.Observable.fromCallable(() -> {
            if (isSelf) {
                return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageSelfHomePageApi(), null, null);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("uid", userId);
                return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageOtherHomePageApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UserHomePageVO vo) -> {
                    // Cleared first, so both outcomes allow loadUserProfile to run again.
                    profileRequesting.set(false);
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (vo != null) {
                            view.onLoadUserProfileError(vo.getErrorCode(), vo.getErrorMsg(), showError);
                        } else {
                            view.onLoadUserProfileError("-1", EMPTY_STRING, showError);
                        }
                        return;
                    }
                    LogUtils.i("requested user profile: ", vo.toString());
                    view.fillUserProfile(vo);
                });
    }

    /**
     * Adds content as a label on referId; disclose is not sent to the server, only handed back to
     * the view with the result.
     */
    private void requestAddLabel(final String content, final String referId, final String referType,
                                 final boolean disclose) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("referType", referType);
            map.put("referId", referId);
            map.put("content", content);
            return (AddLabelVO) ApiRequestProxy.acquireVO(new AddLabelApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AddLabelVO vo) -> {
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.uploadLabel(success, content, referId, disclose);
                    }
                });
    }

    /**
     * Asks the server to blacklist targetUid and hands success and the uid to the view.
     */
    private void requestAddToBlackList(String targetUid) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("targetUid", targetUid);
            return (AddToBlackListVO) ApiRequestProxy.acquireVO(new AddToBlackListApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AddToBlackListVO vo) -> {
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.onAddedToBlackList(success, targetUid);
                    }
                });
    }


    /**
     * Converts photo-wall beans one to one in list order; a null list gives null and an empty list
     * gives an empty list.
     */
    private List<MediaData> toMediaDataList(List<PhotoWallMediaBean> beans) {
        if (beans == null) {
            return null;
        }

        List<MediaData> mediaDatas = new ArrayList<>();
        for (PhotoWallMediaBean bean : beans) {
            mediaDatas.add(MediaData.newInstance(bean));
        }
        return mediaDatas;
    }

    /**
     * Deletes the label content from referId through the community delete API and reports through
     * view.deleteLabel, the same callback requestDeleteOneLabel uses.
     */
    private void requestDeleteLabel(String content, final String referId, String referType, final boolean disclose) {
        final String finalContent = content;
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("referType", referType);
            map.put("referId", referId);
            map.put("content", finalContent);
            return (CommunityLabelDeleteVO) ApiRequestProxy.acquireVO(new CommunityLabelDeleteApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CommunityLabelDeleteVO vo) -> {
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.deleteLabel(success, finalContent, referId, disclose);
                    }
                });
    }

    /**
     * Same parameters as requestDeleteLabel but sent to DeleteOneLabelsApi; the view gets the
     * result through the same deleteLabel callback.
     */
    private void requestDeleteOneLabel(final String content, final String referId, String referType,
                                       final boolean disclose) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> map = new HashMap<>();
            map.put("referType", referType);
            map.put("referId", referId);
            map.put("content", content);
            return (DeleteOneLabelsVO) ApiRequestProxy.acquireVO(new DeleteOneLabelsApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DeleteOneLabelsVO vo) -> {
                    final boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (view != null) {
                        view.deleteLabel(success, content, referId, disclose);
                    }
                });
    }

    /**
     * Uploads the local file at filePath as .jpeg through AusUtil and forwards to callback: each
     * progress value, success with the URL given to onProcessUrl, and failure with a null URL.
     * callback may be null, in which case only logging happens.
     */
    private void uploadImage(final String filePath, final UploadCallback callback) {
        AusUtil.getInstance().doUpload(filePath, ".jpeg", 2, new AusUtil.UploadCBAdapter(2) {

            @Override
            public void onProcessUrl(String url) {
                LogUtils.i(TAG, "onProcessUrl " + url);
                super.onProcessUrl(url);
                if (callback != null) {
                    // Success is reported here rather than in onSuccess, because this is where the
                    // uploaded URL arrives.
                    callback.onUploadFinished(true, url);
                }
            }

            @Override
            public void onProgress(com.uploader.export.IUploaderTask task, int progress) {
                super.onProgress(task, progress);
                LogUtils.i(TAG, "onProgress " + progress);
                if (callback != null) {
                    callback.onUploadProgress(progress);
                }
            }

            @Override
            public void onSuccess(com.uploader.export.IUploaderTask task, ITaskResult result) {
                LogUtils.i(TAG, "onSuccess " + task.getFilePath());
                super.onSuccess(task, result);
            }

            @Override
            public void onFailure(com.uploader.export.IUploaderTask task, TaskError exception) {
                // The error code and info are logged only; the callback just learns that the
                // upload failed.
                LogUtils.e(TAG, "ausUploadPic onFailure " + filePath + ",result " + exception.code
                        + "," + exception.info);
                if (callback != null) {
                    callback.onUploadFinished(false, null);
                }
            }
        });
    }

    /**
     * Same callback flow as uploadImage for an .mp4 file, passing 3 where uploadImage passes 2 and
     * logging nothing; it is package-visible, which lets VideoUploadCallback start the video
     * stage.
     */
    final void uploadVideo(final String filePath, final UploadCallback callback) {
        AusUtil.getInstance().doUpload(filePath, ".mp4", 3,
                new AusUtil.UploadCBAdapter(3) {
                    @Override
                    public void onProgress(com.uploader.export.IUploaderTask task, int progress) {
                        super.onProgress(task, progress);
                        if (callback != null) {
                            callback.onUploadProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(com.uploader.export.IUploaderTask task, ITaskResult result) {
                        super.onSuccess(task, result);
                    }

                    @Override
                    public void onFailure(com.uploader.export.IUploaderTask task, TaskError exception) {
                        if (callback != null) {
                            callback.onUploadFinished(false, null);
                        }
                    }

                    @Override
                    public void onProcessUrl(String url) {
                        super.onProcessUrl(url);
                        if (callback != null) {
                            callback.onUploadFinished(true, url);
                        }
                    }
                });
    }

    /**
     * Saves a greeting from uid to senderId with animojiType and gives the view only a true or
     * false result.
     */
    public void sendSayHelloMessage(final String uid, final String senderId, String animojiType) {
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("fromId", uid);
            params.put("toId", senderId);
            params.put("animojiType", animojiType);
            return (SaveLastSayHelloVO) ApiRequestProxy.acquireVO(new SaveLastSayHelloApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo == null || !vo.isBizSuccess() || !vo.isMtopSuccess()) {
                        view.onSendSayHelloResult(false);
                    } else {
                        view.onSendSayHelloResult(true);
                    }
                });
    }

    /**
     * Uses the fixed referType "u", as deleteLabel, deleteOneLabel and loadUserLabel do.
     */
    @Override
    public void addLabel(String value, String referId, boolean disclose) {
        requestAddLabel(value, referId, "u", disclose);
    }

    @Override
    public void addToBlackList(String targetUid) {
        requestAddToBlackList(targetUid);
    }

    /**
     * Unsubscribes each stored load that is still running and drops its handle.
     */
    @Override
    public void cancel() {
        if (feedSubscription != null && !feedSubscription.isUnsubscribed()) {
            feedSubscription.unsubscribe();
            feedSubscription = null;
        }
        if (profileSubscription != null && !profileSubscription.isUnsubscribed()) {
            profileSubscription.unsubscribe();
            profileSubscription = null;
        }
        if (userLabelSubscription != null && !userLabelSubscription.isUnsubscribed()) {
            userLabelSubscription.unsubscribe();
            userLabelSubscription = null;
        }
        if (postsSubscription != null && !postsSubscription.isUnsubscribed()) {
            postsSubscription.unsubscribe();
            postsSubscription = null;
        }
    }

    @Override
    public void deleteLabel(String the, String referId, boolean disclose) {
        requestDeleteLabel(the, referId, "u", disclose);
    }

    @Override
    public void deleteOneLabel(String the, String referId, boolean disclose) {
        requestDeleteOneLabel(the, referId, "u", disclose);
    }

    /**
     * Returns the feed paging to its start; posts paging is kept separately in postCreateTimes.
     */
    protected void resetPaging() {
        lastRefreshTime = 0;
        nextCursor = 0;
    }


    /**
     * Reports only the feed flag; other pending loads are not counted.
     */
    public boolean isRequesting() {
        return feedRequesting.get();
    }

    /**
     * The flag is set before the request, so a call while a feed page is pending does nothing.
     */
    @Override
    public void loadMoreData() {
        if (!feedRequesting.getAndSet(true)) {
            requestFeedList(userId, nextCursor, lastRefreshTime, false);
        }
    }

    /**
     * Uses the filter stored by the last refreshUserPosts or updateVisible; the pending-load guard
     * is inside requestUserPosts.
     */
    @Override
    public void loadMoreUserPosts() {
        requestUserPosts(userId, visible, false);
    }

    @Override
    public void loadUserLabel() {
        if (!labelRequesting.getAndSet(true)) {
            requestUserLabels(userId, "u");
        }
    }

    @Override
    public void loadUserPicList() {
        if (!picListRequesting.getAndSet(true)) {
            requestUserPicList(userId);
        }
    }

    @Override
    public void loadUserProfile(boolean showError) {
        if (!profileRequesting.getAndSet(true)) {
            requestUserProfile(showError);
        }
    }

    /**
     * Starts the feed over from cursor 0 with a new timestamp of now, which later load-more pages
     * keep sending; ignored while a feed page is pending.
     */
    @Override
    public void refreshData() {
        if (!feedRequesting.getAndSet(true)) {
            resetPaging();

            // Set after resetPaging, which zeroes it.
            lastRefreshTime = System.currentTimeMillis();
            requestFeedList(userId, nextCursor, lastRefreshTime, true);
        }
    }

    /**
     * Switches the posts filter and reloads its first page.
     */
    @Override
    public void refreshUserPosts(String visibleValue) {
        updateVisible(visibleValue);

        // A pending posts load is unsubscribed and its flag cleared, so the guard in
        // requestUserPosts does not drop this refresh and the old reply can no longer reach the
        // view.
        if (postsSubscription != null && !postsSubscription.isUnsubscribed()) {
            postsSubscription.unsubscribe();
            postsSubscription = null;
            postsRequesting.set(false);
        }
        // Uses the normalised field, so a null argument refreshes the empty-string filter, and
        // that filter's stored cursor starts over.
        postCreateTimes.put(visible, "0");
        requestUserPosts(userId, visible, true);
    }

    @Override
    public void removeFriend(String targetUid) {
        requestRemoveFriend(targetUid);
    }

    @Override
    public void removeFromBlackList(String targetUid) {
        requestRemoveFromBlackList(targetUid);
    }


    /**
     * Fetches the post statistics tabs for uid; the map step runs on io once subscribed, and only
     * a successful reply reaches the view, while failures give no callback.
     */
    public void requestUserPostTabs(final String uid) {
        rx.Observable.just(uid)
                .map(uid1 -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid1);
                    return (GetUserPostStatisticsVO) ApiRequestProxy.acquireVO(new GetUserPostStatisticsApi(), map, null);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((GetUserPostStatisticsVO vo) -> {
                    if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                        view.onUserPostTabsLoaded(uid, vo.getPostTabs());
                    }
                });
    }

    /**
     * Sets the user for all later loads and whether it is the logged-in user; a null uid leaves
     * both unchanged.
     */
    public void setUserID(String uid) {
        if (uid == null) {
            return;
        }
        userId = uid;
        isSelf = uid.equals(UserManager.getInstance().getUid());
    }

    /**
     * Null or empty becomes EMPTY_STRING, so posts loads never send a null filter.
     */
    public void updateVisible(String visible) {
        this.visible = TextUtils.isEmpty(visible) ? EMPTY_STRING : visible;
    }

    /**
     * Passes null so the four-argument overload applies its default picType.
     */
    public void uploadWallContent(final PictureContent content, final MediaData data, final int index) {
        uploadWallContent(content, data, null, index);
    }

    /**
     * Uploads the picture file, then records it with insertUserPic using the uploaded URL as both
     * media and cover, picType defaulting to "p", and the id from data when data is given; a
     * failed upload goes straight to the view with index.
     */
    public void uploadWallContent(final PictureContent content, final MediaData data, final String picType,
                                  final int index) {
        uploadImage(content.getPictureURL(), new UploadCallback() {
            @Override
            public void onUploadFinished(boolean success, String url) {
                if (!success) {
                    view.onUploadFinished(false, null, index);
                    return;
                }
                insertUserPic(url, url, picType == null ? "p" : picType,
                        content.getPictureWidth(), content.getPictureHeight(), data == null ? null : data.getUserPicId(),
                        index);
            }

            // Picture upload progress is not passed to the view.
            @Override
            public void onUploadProgress(int progress) {

            }
        });
    }

    /**
     * Passes null so the video chain applies its default picType.
     */
    public void uploadWallContent(final VideoContent content, final MediaData data, final int index) {
        uploadWallContent(content, data, null, index);
    }

    // Uploads the cover image first; the video itself is uploaded once the cover is done.
    public void uploadWallContent(final VideoContent content, final MediaData data, final String picType,
                                  final int index) {
        // VideoUploadCallback carries content, picType, data and index into the video stage and
        // starts uploadVideo once the cover URL is known.
        uploadImage(content.getVideoCoverImgURL(), new VideoUploadCallback(this, content, picType, data, index));
    }

    /**
     * Receives the outcome of an upload: onUploadFinished with the URL, or with false and null,
     * and progress values as the uploader reports them.
     */
    public interface UploadCallback {
        void onUploadFinished(boolean success, String url);

        void onUploadProgress(int progress);
    }

}
