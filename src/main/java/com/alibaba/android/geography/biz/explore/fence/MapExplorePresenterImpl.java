/*
 * Implements the map explore presenter: the public operations start remote requests on the io
 * scheduler and deliver the parsed responses to the attached MapExploreView on the main thread.
 * Footprint and followed-AOI lists each page with their own cursor, a timestamp fixed on the first
 * load, and a loading flag that drops overlapping calls. Nearby posts use only a flag, while post
 * detail replaces any pending request. Follow and unfollow report every response back with its AOI
 * id and a success flag. cancel unsubscribes pending loads and clears their flags so new loads can
 * start.
 */
package com.alibaba.android.geography.biz.explore.fence;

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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 地理-地图-获取地图相关信息接口实现
 */
public class MapExplorePresenterImpl implements MapExplorePresenter {


    /**
     * Handles of the pending loads, kept so cancel and requestPost can stop them. Follow and
     * unfollow requests are not tracked here.
     */
    private Subscription nearByPostSubscription;
    private Subscription postDetailSubscription;
    private Subscription footPrintSubscription;
    private Subscription userAoiFollowSubscription;

    /**
     * follow selects the followed-AOI state, otherwise the footprint state; needRefresh matters
     * only for the follow list. Both send the same three keys: a follow refresh sends cursor "0",
     * pageSize "20" and the follow timestamp.
     */
    private Map<String, String> buildFootPrintParams(boolean follow, boolean needRefresh) {
        Map<String, String> params = new HashMap<>();
        if (follow) {
            if (needRefresh) {
                params.put("cursor", 0 + "");
            } else {
                // Continues after the cursor returned by the previous successful follow page.
                params.put("cursor", userAoiFollowCursor + "");
            }
            params.put("pageSize", PAGE_SIZE + "");
            // A refresh does not reset the timestamp; it keeps the value set on the first
            // userAoiFollow call.
            params.put("timestamp", userAoiFollowTimestamp + "");
        } else {
            // The footprint list has no refresh path and always continues from its stored cursor.
            params.put("cursor", footPrintCursor + "");
            params.put("pageSize", PAGE_SIZE + "");
            params.put("timestamp", footPrintTimestamp + "");
        }
        return params;
    }

    /**
     * Uses UserFollowedAoiApi, with the same paging keys as loadAoiFootPrint but the follow list's
     * own cursor and timestamp state.
     */
    private void loadUserAoiFollow(boolean needRefresh) {
        userAoiFollowSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = buildFootPrintParams(true, needRefresh);
            return (UserAoiVO) ApiRequestProxy.acquireVO(new UserFollowedAoiApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(followLoad -> {
                    // Cleared before the success check, so a failed page also lets the next call
                    // through. A failure is not reported to the view.
                    userAoiFollowLoading.set(false);
                    if (followLoad != null && followLoad.isMtopSuccess() && followLoad.isBizSuccess()) {
                        // Stored before the view is updated, so the next non-refresh call asks for
                        // the following page.
                        userAoiFollowCursor = followLoad.getNextCursor();
                        if (view != null) {
                            view.updateAoiFollow(followLoad.getAoiList(), needRefresh);
                        }
                    }
                });

    }

    /**
     * Shared by followAoi and cancelFollowAoi.
     */
    private Map<String, String> buildAoiParams(String aoiId) {
        Map<String, String> params = new HashMap<>();
        params.put("aoiId", aoiId);
        return params;
    }

    /**
     * Called only after userAoiFootPrint has set the loading flag and the timestamp.
     */
    private void loadAoiFootPrint() {
        footPrintSubscription = Observable.fromCallable(new Callable<UserAoiVO>() {
            @Override
            public UserAoiVO call() throws Exception {
                Map<String, String> params = buildFootPrintParams(false, false);
                return (UserAoiVO) ApiRequestProxy.acquireVO(new UserAoiFootPrintApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserAoiVO>() {
                    @Override
                    public void call(UserAoiVO footVO) {
                        // As with the follow list, any response clears the flag. Only a success
                        // reaches the view, which receives the page through addAoiFoot.
                        footPrintLoading.set(false);
                        if (footVO != null && footVO.isMtopSuccess() && footVO.isBizSuccess()) {
                            footPrintCursor = footVO.getNextCursor();
                            if (view != null) {
                                view.addAoiFoot(footVO.getAoiList());
                            }
                        }
                    }
                });
    }


    /**
     * Called only by nearByPost after it has set the loading flag.
     */
    private void loadNearPosts(double longitude, double latitude, int distance, boolean needAoiInfo) {
        nearByPostSubscription = Observable.fromCallable(new Callable<PostLocationNearByPostVO>() {
            @Override
            public PostLocationNearByPostVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // Coordinates are sent as Double.toString text, so 120.5 becomes "120.5".
                // needAoiInfo becomes "true" or "false".
                params.put("lat", Double.toString(latitude));
                params.put("lng", Double.toString(longitude));
                params.put("distance", Integer.toString(distance));
                params.put("needAoiInfo", Boolean.toString(needAoiInfo));
                return (PostLocationNearByPostVO) ApiRequestProxy.acquireVO(new PostLocationNearByPostApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostLocationNearByPostVO>() {
                    @Override
                    public void call(PostLocationNearByPostVO nearByPostVO) {
                        // Exceptions thrown while the view renders are caught and logged here
                        // instead of reaching the subscriber's error path.
                        try {
                            // A failed response clears the flag and shows nothing.
                            if (nearByPostVO == null || !nearByPostVO.isMtopSuccess() || !nearByPostVO.isBizSuccess()) {
                                nearByPostLoading.set(false);
                                return;
                            }
                            if (view == null) {
                                return;
                            }
                            view.showNearPost(nearByPostVO.getPosts());
                            // AOIs are rendered only when the caller asked the server to include
                            // them.
                            if (needAoiInfo) {
                                view.showAoiFoot(nearByPostVO.getAois());
                            }
                            nearByPostLoading.set(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.i("mira", e.toString());
                        }
                    }
                });
    }


    /**
     * Called by requestPost after it has dropped any earlier detail request.
     */
    private void loadPostDetail(long postId) {

        postDetailSubscription = Observable.fromCallable(new Callable<CommunityPostSeeOnePostVO>() {
            @Override
            public CommunityPostSeeOnePostVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("postId", Long.toString(postId));
                return (CommunityPostSeeOnePostVO) ApiRequestProxy.acquireVO(new CommunityPostSeeOnePostApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommunityPostSeeOnePostVO>() {
                    @Override
                    public void call(CommunityPostSeeOnePostVO detailVO) {
                        if (detailVO != null && detailVO.isMtopSuccess()
                                && detailVO.isBizSuccess()) {
                            // The view is called here directly, so a view must be attached before
                            // requestPost.
                            view.showPostDetail(detailVO.getPost());
                        }
                    }
                });

    }

    /**
     * Stops each pending tracked request and resets its flag, so the matching public method
     * accepts the next call; the post detail request has no flag. Cursors and timestamps are kept,
     * so paging resumes where it left off.
     */
    public void cancel() {
        if (nearByPostSubscription != null && !nearByPostSubscription.isUnsubscribed()) {
            nearByPostSubscription.unsubscribe();
            nearByPostSubscription = null;
            nearByPostLoading.set(false);
        }
        if (postDetailSubscription != null && !postDetailSubscription.isUnsubscribed()) {
            postDetailSubscription.unsubscribe();
            postDetailSubscription = null;
        }
        if (userAoiFollowSubscription != null && !userAoiFollowSubscription.isUnsubscribed()) {
            userAoiFollowSubscription.unsubscribe();
            userAoiFollowSubscription = null;
            userAoiFollowLoading.set(false);
        }
        if (footPrintSubscription != null && !footPrintSubscription.isUnsubscribed()) {
            footPrintSubscription.unsubscribe();
            footPrintSubscription = null;
            footPrintLoading.set(false);
        }
    }


    private static final int PAGE_SIZE = 20;
    /**
     * There is one flag per guarded load. The public method sets it with getAndSet; the response
     * handler or cancel clears it.
     */
    private AtomicBoolean nearByPostLoading = new AtomicBoolean(false);
    private AtomicBoolean footPrintLoading = new AtomicBoolean(false);
    private AtomicBoolean userAoiFollowLoading = new AtomicBoolean(false);
    private MapExploreView view;
    /**
     * Cursors start at 0 and take the server's next cursor after each successful page.
     */
    private long footPrintCursor = 0;
    private long userAoiFollowCursor = 0;
    /**
     * -1 marks a timestamp that is not yet set. The first load replaces it with the current time
     * in milliseconds, and the value is kept from then on.
     */
    private long footPrintTimestamp = -1;
    private long userAoiFollowTimestamp = -1;


    @Override
    public void cancelFollowAoi(String aoiId) {
        // Null or empty ids are ignored without calling the view.
        if (TextUtils.isEmpty(aoiId)) {
            return;
        }
        Observable.fromCallable(new Callable<UserAoiCancelFollowVO>() {
            @Override
            public UserAoiCancelFollowVO call() throws Exception {
                Map<String, String> params = buildAoiParams(aoiId);
                return (UserAoiCancelFollowVO) ApiRequestProxy.acquireVO(new UserAoiCancelFollowApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserAoiCancelFollowVO>() {
                    @Override
                    public void call(UserAoiCancelFollowVO cancelFollowVO) {
                        boolean isSuccess = false;
                        if (cancelFollowVO != null && cancelFollowVO.isMtopSuccess() && cancelFollowVO.isBizSuccess()) {
                            isSuccess = true;
                        }
                        // The id is echoed back so the view can match the result to the AOI it
                        // asked about.
                        view.onDisFollowAoiResponse(aoiId, isSuccess);
                    }
                });
    }

    @Override
    public void followAoi(String aoiId) {
        if (TextUtils.isEmpty(aoiId)) {
            return;
        }
        Observable.fromCallable(new Callable<UserAoiFollowVO>() {
            @Override
            public UserAoiFollowVO call() throws Exception {
                Map<String, String> params = buildAoiParams(aoiId);
                return (UserAoiFollowVO) ApiRequestProxy.acquireVO(new UserAoiFollowApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserAoiFollowVO>() {
                    @Override
                    public void call(UserAoiFollowVO followVO) {
                        boolean isSuccess = false;
                        if (followVO != null && followVO.isMtopSuccess() && followVO.isBizSuccess()) {
                            isSuccess = true;
                        }
                        view.onFollowAoiResponse(aoiId, isSuccess);
                    }
                });
    }

    @Override
    public void userAoiFollow(boolean needRefresh) {
        // getAndSet checks and sets in one step. A call made while a follow page is loading
        // returns at once, even if it asks for a refresh.
        if (userAoiFollowLoading.getAndSet(true)) {
            return;
        }
        // The first call fixes the timestamp: if it is 1000000 ms, every later follow page,
        // refresh or not, sends "1000000".
        if (userAoiFollowTimestamp <= 0) {
            userAoiFollowTimestamp = System.currentTimeMillis();
        }
        loadUserAoiFollow(needRefresh);
    }

    @Override
    public void userAoiFootPrint() {
        if (footPrintLoading.getAndSet(true)) {
            return;
        }
        // Uses the same one-time timestamp rule as the follow list, with its own separate value.
        if (footPrintTimestamp <= 0) {
            footPrintTimestamp = System.currentTimeMillis();
        }
        loadAoiFootPrint();
    }


    @Override
    public void nearByPost(double longitude, double latitude, int distance, boolean needAoiInfo) {
        // A second nearby request made while one is pending is dropped, even if it has different
        // coordinates.
        if (nearByPostLoading.getAndSet(true)) {
            return;
        }
        loadNearPosts(longitude, latitude, distance, needAoiInfo);
    }

    @Override
    public void requestPost(long postId) {
        // Unlike the other loads, a newer request replaces a pending one, so only the latest post
        // id reaches showPostDetail.
        if (postDetailSubscription != null && !postDetailSubscription.isUnsubscribed()) {
            postDetailSubscription.unsubscribe();
        }
        loadPostDetail(postId);
    }


    /**
     * Responses read this field when they arrive, so replacing the view sends later results to the
     * new one.
     */
    public void setMapExploreView(MapExploreView view) {
        this.view = view;
    }

}
