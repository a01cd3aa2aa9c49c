/*
 * Drives a POI post feed and its header for a screen implementing PoiFeedView. Feed pages go
 * through RainbowDataRouter in one of three orders picked by sortType, and each request gets a
 * callback object that returns the page to this presenter with its offset and sort type; offset 0
 * goes to refreshFeed, any other offset to addFeed. Check-in, hot-post and header requests build
 * their parameters and call the API on the io scheduler and handle the reply on the Android main
 * thread. Every result handler uses view without a null check, so setPoiFeedView has to be called
 * before any reply arrives.
 */
package com.alibaba.android.geography.biz.aoifeed.feed;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.community.GetSpotHeaderApi;
import com.alibaba.android.rainbow_data_remote.api.community.aoi.AoiRecommentPostApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.CheckinPoiApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.SpotHeaderBean;
import com.alibaba.android.rainbow_data_remote.model.community.SpotHeaderVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiRecommentPostVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.CheckinPoiVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PoiFeedPresenter implements FeedPresenter {

    /**
     * Page size sent with every feed request, whatever the sort order.
     */
    private final int pageSize = 20;

    /**
     * Area and POI ids are fixed at construction and sent with every request this presenter makes.
     */
    private String aoiId;

    private String poiId;

    protected PoiFeedView view;

    public PoiFeedPresenter(String aoiId, String poiId) {
        this.aoiId = aoiId;
        this.poiId = poiId;
    }

    // sortType 2: by rank, 1: by time ascending, otherwise by time descending
    private void loadFeed(final long offset,final int sortType) {
        // Each branch creates a fresh callback that holds this request's offset and sortType, so
        // overlapping requests each come back with their own values.
        if (sortType == 2) {
            RainbowDataRouter.getPoiPostByRankDesc(poiId, aoiId, offset, pageSize, new PoiRankFeedCallback(this, offset, sortType));
        } else if (sortType == 1) {
            RainbowDataRouter.getPoiPostByTimeAsc(poiId, aoiId, offset, pageSize, new PoiAscFeedCallback(this, offset, sortType));
        } else {
            RainbowDataRouter.getPoiPostByTimeDesc(poiId, aoiId, offset, pageSize, new PoiDescFeedCallback(this, offset, sortType));
        }
    }

    public void checkinPoiRequest(){
        // The network call runs inside fromCallable, so it only starts on subscribe and runs on
        // the io scheduler rather than the caller's thread.
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> params = new HashMap<>();
            ApiRequestProxy.fillMapIfNOTEmpty(params, "aoiId", aoiId);
            ApiRequestProxy.fillMapIfNOTEmpty(params, "poiId", poiId);
            return (CheckinPoiVO) ApiRequestProxy.acquireVO(new CheckinPoiApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            // Only a successful check-in reaches the view; a failed one produces no callback at
            // all.
            if (BaseVO.isVOSuccess(vo)){
                view.checkinPoi(true);
            }
        });
    }

    /**
     * Offset 0 means a refresh, so the page goes to refreshFeed; hasMore is passed as true
     * regardless of page size, e.g. 3 posts out of 20 still report more.
     */
    public void onRankDescFeedLoaded(final long offset,final int sortType,String cursor, List feedPostBeans) {
        if (offset == 0){
            view.refreshFeed(sortType,feedPostBeans,true);
        }else {
            view.addFeed(sortType,feedPostBeans);
        }
    }

    /**
     * Same routing as the rank handler; only the callback class that calls it differs.
     */
    public void onTimeAscFeedLoaded(final long offset,final int sortType,String cursor, List feedPostBeans) {
        if (offset == 0){
            view.refreshFeed(sortType,feedPostBeans,true);
        }else {
            view.addFeed(sortType,feedPostBeans);
        }
    }

    /**
     * Same routing as the rank handler; only the callback class that calls it differs.
     */
    public void onTimeDescFeedLoaded(final long offset,final int sortType,String cursor, List feedPostBeans) {
        if (offset == 0){
            view.refreshFeed(sortType,feedPostBeans,true);
        }else {
            view.addFeed(sortType,feedPostBeans);
        }
    }

    @Override
    public void loadMoreFeed(final long offset,final int sortType) {
        // The caller supplies the offset of the next page; the presenter keeps no paging position
        // of its own.
        loadFeed(offset,sortType);
    }

    /**
     * Fetches recommended posts for this area and POI off the main thread; on failure the view is
     * left as it was.
     */
    public void queryAoiHotPost(){
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> params = new HashMap<>();
            ApiRequestProxy.fillMapIfNOTEmpty(params, "aoiId", aoiId);
            ApiRequestProxy.fillMapIfNOTEmpty(params, "poiId", poiId);
            return (AoiRecommentPostVO) ApiRequestProxy.acquireVO(new AoiRecommentPostApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (BaseVO.isVOSuccess(vo)){
                view.onPoiHotPost(vo.getAoiRecommentPostList());
            }

        });
    }

    @Override
    public void refreshData(int sort) {
        // Refresh is a load at offset 0, which the result handlers send to refreshFeed rather than
        // addFeed.
        loadFeed(0,sort);
    }

    @Override
    public void requestAoiPoiHead() {
        // Latitude and longitude are read from AMapManager on the io thread when the request is
        // built and sent as decimal strings.
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("aoiId", aoiId);
            params.put("poiId", poiId);
            params.put("lat",String.valueOf(AMapManager.getInstance().getLatitude()));
            params.put("lng",String.valueOf(AMapManager.getInstance().getLongitude()));
            return (SpotHeaderVO) ApiRequestProxy.acquireVO(new GetSpotHeaderApi(),
                    params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Success needs a non-null result with both the transport and the business success
            // flags set.
            if (result != null && result.isMtopSuccess() && result.isBizSuccess()){
                SpotHeaderBean spotHeaderBean = result.getSpotHeaderBean();
                // The header bean is passed on as returned, so the view may still get null here.
                view.onSpotHeaderCompleted(spotHeaderBean,true);
            }else {
                // On any failure the view is reset to zero counts, no picture and a null header,
                // each reported with success true.
                view.refreshPoiPostCount(0,0,true);
                view.refreshPoiPic(null,true);
                view.onSpotHeaderCompleted(null,true);
            }
        });
    }

    @Override
    public void cancel() {

    }

    /**
     * Sets the view every result handler writes to; it should be set before the first request is
     * made.
     */
    public void setPoiFeedView(PoiFeedView view){
        this.view = view;
    }
}
