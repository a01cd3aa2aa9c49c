/*
 * Pages through POIs near a coordinate and fetches an AOI's summary, reporting both to a
 * PoiSelectView. Each accepted page request stores its coordinates, page number and two offsets. A
 * successful response replaces the offsets with the server's next values, and loadMoreNearbyPois
 * reuses the stored state for the following page at a fixed distance of 2000. A loading flag drops
 * any page request made while another is pending. requestAoiSummary uses the coordinates stored by
 * the last page request, which are 0.0 before any.
 */
package com.alibaba.android.geography.biz.explore.fence;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.GetPoiNearByApi;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.GetPoiNearByVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PoiSelectPresenter {

    public static final String TAG = "PoiSelectPresenter";

    public interface PoiSelectView {

        void onNearbyPoisLoaded(boolean isSuccess, List<PoiBean> pois, boolean hasMore);

        void onAoiSummaryLoaded(AoiFeedHeadBean aoi);
    }

    private AtomicBoolean loading = new AtomicBoolean(false);
    private PoiSelectView listener;
    /**
     * Page counter that starts at 1; any other value marks a later page.
     */
    private int pageNum = 1;
    /**
     * Paging state echoed back to the server. A first page always starts from gaode offset 10 and
     * custom offset 0, the values that requestNearbyPois passes.
     */
    private int gaodeOffset = 10;
    private int customOffset = 0;
    private double longitude;
    private double latitude;


    public PoiSelectPresenter(PoiSelectView listener) {
        this.listener = listener;
    }

    /**
     * 加载附近POI
     *
     * @param longitude
     * @param latitude
     * @param distance
     */
    private void loadNearbyPois(double longitude, double latitude, int distance, int pageNum, int gaodeOffset, int customOffset) {
        // The guard comes before storing state, so a dropped call leaves the previous page's
        // values in place.
        if (loading.getAndSet(true)) {
            return;
        }
        // Stored before the request so that loadMoreNearbyPois and requestAoiSummary can reuse
        // them.
        this.gaodeOffset = gaodeOffset;
        this.customOffset = customOffset;
        this.pageNum = pageNum;
        this.longitude = longitude;
        this.latitude = latitude;
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("latitude",Double.toString(latitude));
            params.put("longitude",Double.toString(longitude));
            params.put("distance",Integer.toString(distance));
            // Offsets are read from the fields, which hold the values just stored.
            params.put("gaodeOffset",String.valueOf(this.gaodeOffset));
            params.put("customOffset",String.valueOf(this.customOffset));
            params.put("pageNum",String.valueOf(pageNum));
            return (GetPoiNearByVO) ApiRequestProxy.acquireVO(new GetPoiNearByApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nearByVO -> {
                    boolean isSuccess = false;
                    // A response without a POI list counts as a failure even when both success
                    // flags are set.
                    if (nearByVO != null &&
                            nearByVO.getPois()!= null &&
                            nearByVO.isMtopSuccess() &&
                            nearByVO.isBizSuccess()) {
                        isSuccess = true;
                    }
                    loading.set(false);
                    if (listener != null) {
                        if(isSuccess){
                            PoiListBean poiListBean = nearByVO.getPois();
                            // The third argument is pageNum != 1: false for the first page and
                            // true for every later one, whatever the server returned.
                            listener.onNearbyPoisLoaded(true, poiListBean.getPoiList(),pageNum != 1);
                            // Updated after the view call, from the offsets the server returned.
                            this.gaodeOffset = poiListBean.getNextGaodeOffset();
                            this.customOffset = poiListBean.getNextCustomOffset();
                            this.pageNum = pageNum;
                        }else{
                            // A failure reports the same page flag as a success would, so a failed
                            // page 3 gives false, null, true.
                            listener.onNearbyPoisLoaded(false, null, pageNum == 1?false:true);
                        }
                    }
                });
    }

    /**
     * Asks for the page after the last one requested, with the offsets left by the last successful
     * response. After page 1, for example, it requests page 2 with the server's next offsets.
     */
    public void loadMoreNearbyPois(){
        loadNearbyPois(longitude,latitude,2000,pageNum + 1, gaodeOffset, customOffset);
    }

    public void requestAoiSummary(String aoiId){
        // An invalid id is answered at once with null, and no request is made.
        if (!AMapManager.isValidAoiID(aoiId)) {
            listener.onAoiSummaryLoaded(null);
            return;
        }
        // Only the API result is forwarded; results passed to onCacheLoaded are ignored.
        RainbowDataRouter.getAoiInfo(aoiId, AMapManager.getInstance().getAdCode(), longitude, latitude, new RainbowDataRouter.LoadCallback<AoiFeedHeadBean>() {
            @Override
            public void onApiLoaded(String aoiID, AoiFeedHeadBean aoiFeedHeadBean) {
                listener.onAoiSummaryLoaded(aoiFeedHeadBean);
            }

            @Override
            public void onCacheLoaded(AoiFeedHeadBean aoiFeedHeadBean) {

            }
        });
    }

    /**
     * Starts a fresh first page at distance 2000.
     */
    public void requestNearbyPois(double longitude, double latitude) {
        requestNearbyPois(longitude, latitude, 2000);
    }

    public void requestNearbyPois(double longitude, double latitude, int distance) {
        // Resets paging to page 1, gaode offset 10 and custom offset 0.
        loadNearbyPois(longitude, latitude, distance,1,10,0);
    }


}
