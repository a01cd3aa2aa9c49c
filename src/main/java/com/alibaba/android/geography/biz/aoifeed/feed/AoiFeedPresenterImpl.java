/*
 * Loads an area's post feed in pages of 20 and fetches its header, follow state, first post, hot
 * posts and fence-meet list, passing results to an AoiFeedView2. Feed pages go through
 * RainbowDataRouter into one shared callback. The other requests run on an RxJava io thread and
 * deliver on the Android main thread. The requesting flag allows one feed page in flight, and
 * refreshing tells the shared callback whether to replace or append. setAoiFeedView must be called
 * before responses arrive, since most callbacks use the view without a null check.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.UserAoiHasFollowApi;
import com.alibaba.android.rainbow_data_remote.api.community.AoiPoiFeedHeadApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiFirstPostApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiMeetSeeHomePageAoiMeetApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiRecommentPostApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.AoiPoiFeedHeadVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiFirstPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiRecommentPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiHasFollowVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetSeeHomePageAoiMeetVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AoiFeedPresenterImpl implements AoiFeedPresenter {
    private AoiFeedView2 view;
    private final int pageSize = 20;
    private String aoiId;

    /**
     * Set before each page request and read when the response arrives: true routes the data to
     * refreshFeed, false to addFeed.
     */
    private boolean refreshing;
    /**
     * Feed-page gate: refreshData and loadMoreFeed claim it with getAndSet, and feedCallback
     * releases it on every response code.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Sort used by loadMoreFeed: 2 is rank descending, 1 is time ascending, and anything else is
     * time descending. Only refreshData updates it.
     */
    private int sortType = 0;
    /**
     * Checked by requestFenceMeet and cleared when its response or its invalid-id path finishes.
     */
    private AtomicBoolean fenceRequesting = new AtomicBoolean(false);

    /**
     * Shared by every feed page request; cache results are ignored and only API results reach the
     * view.
     */
    private RainbowDataRouter.LoadCallback<List<FeedPostBean>> feedCallback = new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
        @Override
        public void onCacheLoaded(List<FeedPostBean> data) {}

        @Override
        public void onApiLoaded(String code, List<FeedPostBean> data) {
            // On a non-200 code the page is dropped and the view is not told, but the gate is
            // still released so the next refresh or load-more can run.
            if (!"200".equals(code)) {
                requesting.set(false);
                return;
            }
            if (refreshing) {
                view.refreshFeed(data, true);
            } else {
                view.addFeed(data);
            }
            requesting.set(false);
        }
    };

    public AoiFeedPresenterImpl(String aoiId) {
        this.aoiId = aoiId;
    }
    
    @Override
    public void cancel() {
    }

    /**
     * Picks the router endpoint by sort type; for example, sortType 2 with afterId 0 asks
     * getAoiPostByRankDesc for the first 20 posts.
     */
    private void fetchFeedPage(long afterId, int sortType) {
        cancel();

        if (sortType == 2) {
            RainbowDataRouter.getAoiPostByRankDesc(this.aoiId, afterId, pageSize, feedCallback);
        } else if (sortType == 1) {
            RainbowDataRouter.getAoiPostByTimeAsc(this.aoiId, afterId, pageSize, feedCallback);
        } else {
            RainbowDataRouter.getAoiPostByTimeDesc(this.aoiId, afterId, pageSize, feedCallback);
        }
    }

    /**
     * Reports whether the user follows this area; a null or unsuccessful response is reported as
     * not followed rather than skipped.
     */
    public void checkSubscribe() {
        rx.Observable.fromCallable(new Callable<UserAoiHasFollowVO>() {
            @Override
            public UserAoiHasFollowVO call() throws Exception {
                HashMap<String, String> map = new HashMap<>();
                map.put("aoiId", aoiId);
                return (UserAoiHasFollowVO) ApiRequestProxy.acquireVO(new UserAoiHasFollowApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserAoiHasFollowVO>() {
                    @Override
                    public void call(final UserAoiHasFollowVO vo) {
                        boolean hasFollow = false;
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            hasFollow = vo.hasFollow();
                        }
                        view.onAoiHasFollowResponse(aoiId, hasFollow);
                    }
                });
    }

    public boolean isRequesting() {
        return requesting.get();
    }

    @Override
    public void loadMoreFeed(long afterId) {
        if (requesting.getAndSet(true)) {
            return;
        }

        refreshing = false;
        // Reuses the sort chosen by the last refreshData, so paging continues in the same order.
        fetchFeedPage(afterId, sortType);
    }

    /**
     * The area id is added through fillMapIfNOTEmpty rather than put, unlike the other requests
     * here; a failed response leaves the view untouched.
     */
    public void queryAoiHotPost() {
        rx.Observable.fromCallable(() -> {
            HashMap<String, Object> params = new HashMap<>();
            ApiRequestProxy.fillMapIfNOTEmpty(params, "aoiId", aoiId);
            return (AoiRecommentPostVO) ApiRequestProxy.acquireVO(new AoiRecommentPostApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (BaseVO.isVOSuccess(vo)) {
                        view.onAoiHotPost(vo.getAoiRecommentPostList());
                    }
                });
    }

    /**
     * Only a successful response reaches the view; failures are silent.
     */
    public void queryFirstPost() {
        rx.Observable.fromCallable(new Callable<AoiFirstPostVO>() {
            @Override
            public AoiFirstPostVO call() throws Exception {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("aoiId", aoiId);
                return (AoiFirstPostVO) ApiRequestProxy.acquireVO(new AoiFirstPostApi(), map, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AoiFirstPostVO>() {
                    @Override
                    public void call(final AoiFirstPostVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            view.onAoiFirstPost(vo.getPostModel());
                        }
                    }
                });
    }


    @Override
    public void refreshData(int sortType) {
        // A refresh that arrives while any page is in flight is dropped, including a change of
        // sort type.
        if (requesting.getAndSet(true)) {
            return;
        }

        refreshing = true;

        // Cursor 0 requests the first page. The new sort is passed directly, then stored for
        // load-more: refreshData(1) fetches time-ascending from 0, and a later loadMoreFeed(id)
        // also asks time-ascending.
        fetchFeedPage(0, sortType);
        this.sortType = sortType;
    }

    @Override
    public void requestAoiPoiHead() {
        // On success the bean goes to onAoiLighterCompleted. When the bean is present, the post
        // count, sender count, picture and formatted address follow; getPostCount is narrowed to
        // int.
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("aoiId", aoiId);
            return (AoiPoiFeedHeadVO) ApiRequestProxy.acquireVO(new AoiPoiFeedHeadApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        AoiPoiFeedHeadBean aoiPoiHeadBean = vo.getAoiPoiHeadBean();
                        view.onAoiLighterCompleted(aoiPoiHeadBean, true);
                        if (aoiPoiHeadBean != null) {
                            view.refreshPostCount((int) aoiPoiHeadBean.getPostCount(), aoiPoiHeadBean.getSenderCount(), aoiPoiHeadBean.getGeoPicture(), true);
                            view.refreshTitle(aoiPoiHeadBean.getFormattedAddress(), true);
                        } else {
                            view.refreshPostCount(0, 0, null, true);
                            view.onAoiLighterCompleted(null, true);
                        }
                    } else {
                        // On a null or failed response the view gets zero counts, no picture and a
                        // null header.
                        view.refreshPostCount(0, 0, null, true);
                        view.onAoiLighterCompleted(null, true);
                    }
                });
    }

    /**
     * The parameter aoiId shadows the field, and the validity check and the request both use the
     * parameter.
     */
    public void requestFenceMeet(String aoiId) {
        if (fenceRequesting.get()) {
            return;
        }

        // An id rejected by AMapManager.isValidAoiID yields a null list to the view with no
        // network call.
        if (!AMapManager.isValidAoiID(aoiId)) {
            view.refreshFenceMeet(null, true);
            fenceRequesting.set(false);
            return;
        }

        rx.Observable.fromCallable(() -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("aoiId", aoiId);
            return (AoiMeetSeeHomePageAoiMeetVO) ApiRequestProxy.acquireVO(new AoiMeetSeeHomePageAoiMeetApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Only a successful response refreshes the view, which is read into a local
                    // and null-checked; the fence flag is cleared either way.
                    boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (success) {
                        AoiFeedView2 feedView = view;
                        if (feedView != null) {
                            feedView.refreshFenceMeet(vo.getList(), true);
                        }
                    }
                    fenceRequesting.set(false);
                });
    }

    public void setAoiFeedView(AoiFeedView2 view) {
        this.view = view;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }
}
