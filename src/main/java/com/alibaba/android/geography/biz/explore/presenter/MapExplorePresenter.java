/*
 * Drives the map explore screen. Each request builds a parameter map, calls ApiRequestProxy on an
 * Rx io thread, and hands the checked result to IMapExploreView on the Android main thread. Nearby
 * posts, AOI footprints and followed AOIs each have an AtomicBoolean busy flag, so only one of
 * each runs at once, while a new post detail request replaces the pending one. The footprint and
 * followed lists are paged with a cursor taken from each response and a timestamp fixed on first
 * use. setMapExploreView must come before any request whose callback uses mView without a null
 * check, and cancel drops tracked requests and clears their flags.
 */
package com.alibaba.android.geography.biz.explore.presenter;

import android.text.TextUtils;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.PostLocationNearByPostApi;
import com.alibaba.android.rainbow_data_remote.api.UserAoiCancelFollowApi;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFollowApi;
import com.alibaba.android.rainbow_data_remote.api.UserAoiFootPrintApi;
import com.alibaba.android.rainbow_data_remote.api.UserFollowedAoiApi;
import com.alibaba.android.rainbow_data_remote.api.community.CommunityPostSeeOnePostApi;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiCancelFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationNearByPostVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class MapExplorePresenter implements IMapExplorePresenter {

    /**
     * Page size sent with both AOI list requests.
     */
    private static final int MAX_PAGE_SIZE = 20;
    private IMapExploreView mView;

    /**
     * Busy flag for nearByPost, cleared in its result callback or by cancel.
     */
    private AtomicBoolean mNearRequest = new AtomicBoolean(false);
    private Subscription mNearSubscription;

    private AtomicBoolean mAoiFootRequest = new AtomicBoolean(false);
    private Subscription mUserAoiFootSubscription;

    private AtomicBoolean mAoiFollowRequest = new AtomicBoolean(false);
    private Subscription mUserAoiFollowSubscription;

    /**
     * Post detail has no busy flag; requestPost unsubscribes the previous request instead.
     */
    private Subscription mPostDetailSubscription;

    /**
     * Next-page cursors start at 0 and are replaced by getNextCursor from each successful page.
     */
    private long mAoiFootCursor = 0;
    private long mAoiFollowCursor = 0;

    /**
     * -1 means unset. The first list request stamps the current time, and nothing resets it, so
     * the same value is sent with every later page of that list.
     */
    private long mAoiFootTimeStamp = -1;
    private long mAoiFollowTimeStamp = -1;

    public void setMapExploreView(IMapExploreView view) {
        mView = view;
    }

    /**
     * Unsubscribed requests never reach their callbacks, which are the only other place the busy
     * flags are cleared. Each flag is therefore reset here, or its next request would be dropped.
     */
    public void cancel() {
        if (mNearSubscription != null && !mNearSubscription.isUnsubscribed()) {
            mNearSubscription.unsubscribe();
            mNearSubscription = null;
            mNearRequest.set(false);
        }
        // Follow and unfollow calls are not kept as subscriptions, so they keep running after
        // cancel.
        if (mPostDetailSubscription != null && !mPostDetailSubscription.isUnsubscribed()) {
            mPostDetailSubscription.unsubscribe();
            mPostDetailSubscription = null;
        }
        if (mUserAoiFollowSubscription != null && !mUserAoiFollowSubscription.isUnsubscribed()) {
            mUserAoiFollowSubscription.unsubscribe();
            mUserAoiFollowSubscription = null;
            mAoiFollowRequest.set(false);
        }
        if (mUserAoiFootSubscription != null && !mUserAoiFootSubscription.isUnsubscribed()) {
            mUserAoiFootSubscription.unsubscribe();
            mUserAoiFootSubscription = null;
            mAoiFootRequest.set(false);
        }
    }

    @Override
    public void nearByPost(double lon, double lat, int distance, boolean needAoiInfo) {
        // Calls made while a nearby query is pending are dropped; getAndSet claims the flag
        // atomically.
        if (!mNearRequest.getAndSet(true)) {
            requestNearPost(lon, lat, distance, needAoiInfo);
        }
    }

    @Override
    public void requestPost(long postId) {
        // Unsubscribing the older request means only the latest postId reaches showPostDetail,
        // even if the older response arrives later.
        if (mPostDetailSubscription != null && !mPostDetailSubscription.isUnsubscribed()) {
            mPostDetailSubscription.unsubscribe();
        }
        requestPostByPostID(postId);
    }

    @Override
    public void followAoi(final String aoiId) {
        // A null or empty id sends nothing and produces no callback.
        if (!TextUtils.isEmpty(aoiId)) {
            Observable.fromCallable(new Callable<UserAoiFollowVO>() {
                @Override
                public UserAoiFollowVO call() throws Exception {
                    Map<String, String> param = createAoiFollowOperateMap(aoiId);
                    return (UserAoiFollowVO) ApiRequestProxy
                            .acquireVO(new UserAoiFollowApi(), param, null);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserAoiFollowVO>() {
                        @Override
                        public void call(UserAoiFollowVO userAoiFollowVO) {
                            boolean success = !(userAoiFollowVO == null ||
                                    !userAoiFollowVO.isMtopSuccess() ||
                                    !userAoiFollowVO.isBizSuccess());
                            // Called for every delivered result, with success false when the
                            // response is null or failed.
                            mView.onFollowAoiResponse(aoiId, success);
                        }
                    });
        }
    }

    @Override
    public void cancelFollowAoi(final String aoiId) {
        if (!TextUtils.isEmpty(aoiId)) {
            Observable.fromCallable(new Callable<UserAoiCancelFollowVO>() {
                @Override
                public UserAoiCancelFollowVO call() throws Exception {
                    Map<String, String> param = createAoiFollowOperateMap(aoiId);
                    return (UserAoiCancelFollowVO) ApiRequestProxy
                            .acquireVO(new UserAoiCancelFollowApi(), param, null);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserAoiCancelFollowVO>() {
                        @Override
                        public void call(UserAoiCancelFollowVO userAoiCancelFollowVO) {
                            boolean success = !(userAoiCancelFollowVO == null ||
                                    !userAoiCancelFollowVO.isMtopSuccess() ||
                                    !userAoiCancelFollowVO.isBizSuccess());
                            mView.onDisFollowAoiResponse(aoiId, success);
                        }
                    });
        }
    }

    /**
     * Shared by follow and unfollow, which both send only the AOI id.
     */
    private Map<String, String> createAoiFollowOperateMap(String aoiId) {
        Map<String, String> param = new HashMap<>();
        param.put("aoiId", aoiId);
        return param;
    }

    @Override
    public void userAoiFootPrint() {
        if (!mAoiFootRequest.getAndSet(true)) {
            // Only the first footprint request records the time; later pages resend that same
            // value.
            if (mAoiFootTimeStamp <= 0) {
                mAoiFootTimeStamp = System.currentTimeMillis();
            }
            requestAoiFootPrint();
        }
    }

    @Override
    public void userAoiFollow(boolean refresh) {
        if (!mAoiFollowRequest.getAndSet(true)) {
            // Works as for footprints; a refresh keeps the original timestamp and only resets the
            // cursor to 0.
            if (mAoiFollowTimeStamp <= 0) {
                mAoiFollowTimeStamp = System.currentTimeMillis();
            }
            requestAoiFollow(refresh);
        }
    }

    private void requestNearPost(final double lon, final double lat, final int distance,
        final boolean needAoiInfo) {
        // The Subscription is kept so that cancel can stop it.
        mNearSubscription = Observable.fromCallable(new Callable<PostLocationNearByPostVO>() {
            @Override
            public PostLocationNearByPostVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("lat", Double.toString(lat));
                param.put("lng", Double.toString(lon));
                param.put("distance", Integer.toString(distance));
                // needAoiInfo is also read in the callback to decide whether AOIs are shown.
                param.put("needAoiInfo", Boolean.toString(needAoiInfo));
                return (PostLocationNearByPostVO) ApiRequestProxy
                        .acquireVO(new PostLocationNearByPostApi(), param, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<PostLocationNearByPostVO>() {
            @Override
            public void call(PostLocationNearByPostVO postLocationNearByPostVO) {
                // Exceptions raised while handing results to the view are caught and logged here.
                try {
                    boolean isResponseOK = postLocationNearByPostVO != null &&
                            postLocationNearByPostVO.isMtopSuccess() &&
                            postLocationNearByPostVO.isBizSuccess();
                    // On success the flag is cleared only inside the mView check, after the view
                    // has been updated; on failure it is cleared at once.
                    if (isResponseOK) {
                        if (mView != null) {
                            mView.showNearPost(postLocationNearByPostVO.getPosts());
                            if (needAoiInfo) {
                                mView.showAoiFoot(postLocationNearByPostVO.getAois());
                            }
                            mNearRequest.set(false);
                        }
                    } else {
                        mNearRequest.set(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("MapExplore", e.toString());
                }
            }
        });
    }

    private void requestPostByPostID(final long postId) {
        mPostDetailSubscription = Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("postId", Long.toString(postId));
                return (CommunityPostSeeOnePostVO) ApiRequestProxy
                        .acquireVO(new CommunityPostSeeOnePostApi(), param, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<CommunityPostSeeOnePostVO>() {
            @Override
            public void call(CommunityPostSeeOnePostVO communityPostSeeOnePostVO) {
                boolean isResponseOK = communityPostSeeOnePostVO != null &&
                        communityPostSeeOnePostVO.isMtopSuccess() &&
                        communityPostSeeOnePostVO.isBizSuccess();
                // A failed detail response is dropped without telling the view.
                if (isResponseOK) {
                    mView.showPostDetail(communityPostSeeOnePostVO.getPost());
                }
            }
        });
    }

    private void requestAoiFootPrint() {
        mUserAoiFootSubscription = Observable.fromCallable(new Callable<UserAoiVO>() {
            @Override
            public UserAoiVO call() throws Exception {
                Map<String, String> param = createUserAoiRequestMap(false, false);
                return (UserAoiVO) ApiRequestProxy
                        .acquireVO(new UserAoiFootPrintApi(), param, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<UserAoiVO>() {
            @Override
            public void call(UserAoiVO userAoiVO) {
                // The flag is cleared before the response is checked, so a failed page can be
                // retried at once; on failure the cursor is left unchanged, so a retry asks for
                // the same page.
                mAoiFootRequest.set(false);
                boolean isResponseOK = userAoiVO != null &&
                        userAoiVO.isMtopSuccess() && userAoiVO.isBizSuccess();
                if (isResponseOK) {
                    // Example: the first call sends cursor 0; if the response gives nextCursor 20,
                    // the next call sends cursor 20 with the same timestamp.
                    mAoiFootCursor = userAoiVO.getNextCursor();
                    if (mView != null) {
                        mView.addAoiFoot(userAoiVO.getAoiList());
                    }
                }
            }
        });
    }

    private void requestAoiFollow(final boolean refresh) {
        mUserAoiFollowSubscription = Observable.fromCallable(new Callable<UserAoiVO>() {
            @Override
            public UserAoiVO call() throws Exception {
                Map<String, String> param = createUserAoiRequestMap(true, refresh);
                return (UserAoiVO) ApiRequestProxy
                        .acquireVO(new UserFollowedAoiApi(), param, null);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<UserAoiVO>() {
            @Override
            public void call(UserAoiVO userAoiFollowVO) {
                mAoiFollowRequest.set(false);
                boolean isResponseOK = userAoiFollowVO != null &&
                        userAoiFollowVO.isMtopSuccess() && userAoiFollowVO.isBizSuccess();
                if (isResponseOK) {
                    // After a refresh this takes the cursor from the reloaded first page, so later
                    // non-refresh calls continue from there.
                    mAoiFollowCursor = userAoiFollowVO.getNextCursor();
                    if (mView != null) {
                        mView.updateAoiFollow(userAoiFollowVO.getAoiList(), refresh);
                    }
                }
            }
        });
    }

    // follow picks the followed-AOI paging state, otherwise the footprint one; refresh restarts at cursor 0
    private Map<String, String> createUserAoiRequestMap(boolean follow, boolean refresh) {
        Map<String, String> param = new HashMap<>();
        if (follow) {
            // Example: with timestamp T, refresh true sends cursor 0 and T, while refresh false
            // with mAoiFollowCursor 40 sends cursor 40 and T; pageSize is 20 in both cases.
            param.put("cursor", refresh ? "0" : Long.toString(mAoiFollowCursor));
            param.put("pageSize", Integer.toString(MAX_PAGE_SIZE));
            param.put("timestamp", Long.toString(mAoiFollowTimeStamp));
        } else {
            // Footprints ignore refresh and always send the stored cursor.
            param.put("cursor", Long.toString(mAoiFootCursor));
            param.put("pageSize", Integer.toString(MAX_PAGE_SIZE));
            param.put("timestamp", Long.toString(mAoiFootTimeStamp));
        }
        return param;
    }

}
