/*
 * Loads AOI fences near a coordinate and the custom POI areas of one AOI. Each runs as a remote
 * call on the io scheduler, and the result goes to a NearbyFencesView on the main thread. A
 * loading flag serializes nearby-fence loads: a call made while one is pending is dropped, and the
 * flag clears when a response arrives. Custom POI requests are not guarded and may run side by
 * side, with each answer tagged by its AOI id.
 */
package com.alibaba.android.geography.biz.explore.fence;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.PostFencesNearByApi;
import com.alibaba.android.rainbow_data_remote.api.community.poi.PoiAreaApi;
import com.alibaba.android.rainbow_data_remote.model.bean.PoiAreaBean;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiAreaVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostFencesNearByVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyFencesPresenter {

    /**
     * Guards only the nearby-fence load.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private NearbyFencesView listener;

    /**
     * Both outcomes call the view, a failure with a null list. The listener is called without a
     * null check, so the constructor must receive a view.
     */
    public void requestCustomPoiByAoiId(String aoiId) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("aoiId", aoiId);
            return (PoiAreaVO) ApiRequestProxy.acquireVO(new PoiAreaApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(poiVO -> {
                    if(poiVO != null && poiVO.isMtopSuccess() && poiVO.isBizSuccess()){
                        // aoiId is echoed so the view can tell answers apart when several requests
                        // overlap.
                        listener.onCustomPoiLoaded(true,aoiId,poiVO.getList());
                    }else{
                        listener.onCustomPoiLoaded(false,aoiId,null);
                    }
                });
    }

    public interface NearbyFencesView {

        void onNearbyFencesLoaded(boolean isSuccess, List<AoiBean> fences);

        void onCustomPoiLoaded(boolean isSuccess,String aoiId,List<PoiAreaBean> poiAreaBeans);
    }

    public NearbyFencesPresenter(NearbyFencesView listener) {
        this.listener = listener;
    }

    /**
     * 加载附近mAois
     *
     * @param longitude
     * @param latitude
     * @param distance
     */
    private void loadNearbyFences(double longitude, double latitude, int distance) {
        // Latitude and longitude go under the keys lat and lng as Double.toString text.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("lat",Double.toString(latitude));
            params.put("lng",Double.toString(longitude));
            params.put("distance",Integer.toString(distance));
            return (PostFencesNearByVO) ApiRequestProxy.acquireVO(new PostFencesNearByApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nearByVO -> {
                    boolean isSuccess = false;
                    if (nearByVO != null &&
                            nearByVO.isMtopSuccess() &&
                            nearByVO.isBizSuccess()) {
                        isSuccess = true;
                    }
                    // Cleared before notifying, so the view can start another load from inside its
                    // callback.
                    loading.set(false);
                    if (listener != null) {
                        // A failure gives isSuccess false and a null list.
                        listener.onNearbyFencesLoaded(isSuccess, isSuccess ? nearByVO.getAois() : null);
                    }
                });
    }

    public void requestNearbyFences(double longitude, double latitude, int distance) {
        // getAndSet checks and sets the flag in one step, so two quick calls start only one
        // request.
        if (loading.getAndSet(true)) {
            return;
        }
        loadNearbyFences(longitude, latitude, distance);
    }


}
