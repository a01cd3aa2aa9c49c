/*
 * Area feed presenter that also serves a point inside the area: with a non-empty poiId, feed pages
 * come from the point endpoints and the header request includes the point. Feed pages of 20 go
 * through RainbowDataRouter into one shared callback guarded by the requesting flag. Header,
 * follow, first-post, hot-post and fence-meet requests run on an io thread and report on the main
 * thread. View calls pass the ids from the fields as read when the response is handled, so calling
 * setAoiPoiId between request and response tags that response with the new ids.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import android.text.TextUtils;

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

public class AoiPoiFeedPresenter {
    /**
     * Set through setAoiFeedView before any response arrives; only the fence-meet callback checks
     * it for null.
     */
    private AoiFeedView view;
    private final int pageSize = 20;
    private String aoiId;
    private String poiId;

    /**
     * Written by refreshData and loadMoreFeed just before a page request, and read by feedCallback
     * to choose refreshFeed over addFeed.
     */
    private boolean refreshing;
    /**
     * Allows one feed page in flight; it is claimed by getAndSet and released by feedCallback
     * whatever the code.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * Sort for load-more pages: 2 is rank descending, 1 is time ascending, and other values are
     * time descending.
     */
    private int sortType = 0;
    private AtomicBoolean fenceRequesting = new AtomicBoolean(false);

    /**
     * Only API results are used; a non-200 code drops the page silently but still releases the
     * gate.
     */
    private RainbowDataRouter.LoadCallback<List<FeedPostBean>> feedCallback = new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
        @Override
        public void onCacheLoaded(List<FeedPostBean> data) {}

        @Override
        public void onApiLoaded(String code, List<FeedPostBean> data) {
            if (!"200".equals(code)) {
                requesting.set(false);
                return;
            }
            if (refreshing) {
                view.refreshFeed(aoiId, poiId, data, true);
            } else {
                view.addFeed(aoiId, poiId, data);
            }
            requesting.set(false);
        }
    };

    public AoiPoiFeedPresenter(String aoiId, String poiId) {
        this.aoiId = aoiId;
        this.poiId = poiId;
    }

    /**
     * An empty or null poiId selects the area endpoints; otherwise the point endpoints are called
     * with both ids. Example: with poiId empty, sortType 1 and cursor 0, it calls
     * getAoiPostByTimeAsc(aoiId, 0, 20); with poiId set and sortType 2, it calls
     * getPoiPostByRankDesc(poiId, aoiId, cursor, 20).
     */
    private void fetchFeedPage(long cursor, int sortType) {
        if (TextUtils.isEmpty(poiId)) {
            if (sortType == 2) {
                RainbowDataRouter.getAoiPostByRankDesc(this.aoiId, cursor, pageSize, feedCallback);
            } else if (sortType == 1) {
                RainbowDataRouter.getAoiPostByTimeAsc(this.aoiId, cursor, pageSize, feedCallback);
            } else {
                RainbowDataRouter.getAoiPostByTimeDesc(this.aoiId, cursor, pageSize, feedCallback);
            }
        } else {
            if (sortType == 2) {
                RainbowDataRouter.getPoiPostByRankDesc(poiId, aoiId, cursor, pageSize, feedCallback);
            } else if (sortType == 1) {
                RainbowDataRouter.getPoiPostByTimeAsc(poiId, aoiId, cursor, pageSize, feedCallback);
            } else {
                RainbowDataRouter.getPoiPostByTimeDesc(poiId, aoiId, cursor, pageSize, feedCallback);
            }
        }
    }

    /**
     * Follow state is looked up by area id only, and a null or failed response is sent to the view
     * as not followed.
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

    public void loadMoreFeed(long afterId) {
        // A load-more while a page is in flight is dropped; otherwise the page after afterId is
        // fetched with the sort from the last refresh.
        if (requesting.getAndSet(true)) {
            return;
        }

        refreshing = false;
        fetchFeedPage(afterId, sortType);
    }

    /**
     * Hot posts are keyed by area only; fillMapIfNOTEmpty adds the id instead of put, and a
     * failure makes no view call.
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
                        view.onAoiHotPost(aoiId, vo.getAoiRecommentPostList());
                    }
                });
    }

    /**
     * The first post is looked up by area only and delivered only on success.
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
                            view.onAoiFirstPost(aoiId, vo.getPostModel());
                        }
                    }
                });
    }


    public void refreshData(int sortType) {
        // Dropped while a page is in flight, so a sort change made then is not applied; otherwise
        // cursor 0 starts over and the sort is saved for load-more.
        if (requesting.getAndSet(true)) {
            return;
        }

        refreshing = true;

        fetchFeedPage(0, sortType);
        // Stored after the request starts; fetchFeedPage has already received the new value as a
        // parameter.
        this.sortType = sortType;
    }

    public void requestAoiPoiHead() {
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("aoiId", aoiId);
            // The point id is sent only when non-empty, so an area-only presenter asks for the
            // area header.
            if (!TextUtils.isEmpty(poiId)) {
                map.put("poiId", poiId);
            }
            return (AoiPoiFeedHeadVO) ApiRequestProxy.acquireVO(new AoiPoiFeedHeadApi(), map, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        AoiPoiFeedHeadBean aoiPoiHeadBean = vo.getAoiPoiHeadBean();
                        view.onAoiLighterCompleted(aoiId, poiId, aoiPoiHeadBean, true);
                        if (aoiPoiHeadBean != null) {
                            // The header's active score fills the activity count, and getPostCount
                            // is narrowed to int.
                            view.refreshPostCount(aoiId, poiId, (int) aoiPoiHeadBean.getPostCount(), aoiPoiHeadBean.getSenderCount(), aoiPoiHeadBean.getActiveScore(), aoiPoiHeadBean.getGeoPicture(), true);
                            view.refreshTitle(aoiId, poiId, aoiPoiHeadBean.getFormattedAddress(), true);
                        } else {
                            view.refreshPostCount(aoiId, poiId, 0, 0, 0, null, true);
                            view.onAoiLighterCompleted(aoiId, poiId, null, true);
                        }
                    } else {
                        // On a null or failed response the view gets zero counts, no picture and a
                        // null header.
                        view.refreshPostCount(aoiId, poiId, 0, 0, 0, null, true);
                        view.onAoiLighterCompleted(aoiId, poiId, null, true);
                    }
                });
    }

    /**
     * The parameter shadows the field: validation, the request and the view call all use the
     * passed id, not this.aoiId.
     */
    public void requestFenceMeet(String aoiId) {
        if (fenceRequesting.get()) {
            return;
        }

        // An id rejected by AMapManager.isValidAoiID gets a null list at once, with no request.
        if (!AMapManager.isValidAoiID(aoiId)) {
            view.refreshFenceMeet(aoiId, null, true);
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
                    // A failure leaves the view as it was; the flag is cleared on both paths.
                    boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
                    if (success) {
                        AoiFeedView feedView = view;
                        if (feedView != null) {
                            feedView.refreshFenceMeet(aoiId, vo.getList(), true);
                        }
                    }
                    fenceRequesting.set(false);
                });
    }

    public void setAoiFeedView(AoiFeedView view) {
        this.view = view;
    }

    /**
     * Replaces both ids together; passing an empty poiId switches fetchFeedPage and the header
     * request to area-only.
     */
    public void setAoiPoiId(String aoiId, String poiId) {
        this.aoiId = aoiId;
        this.poiId = poiId;
    }
}
