/*
 * Pages through hot AOI fences 20 at a time, using the showtime of the last item of the previous
 * page as the cursor for the next page. The loading flag keeps one request in flight: a call made
 * while one is pending is dropped, and the flag is cleared only when a response arrives. The view
 * is attached through setMapExploreView and is told whether the page was a refresh.
 */
package com.alibaba.android.geography.biz.explore.fence;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.GetGlobalAoiApi;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.GetGlobalAoiVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 地理-地图-获取热门aoi围栏接口
 */
public class HotAoiPresenter {

    public interface HotAoiView {
        void onWorldAoiLoaded(boolean isSuccess, List<SubHotAoiContent> aois, boolean needRefresh);
    }

    /**
     * Set by requestHotAois and cleared in the response handler.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private HotAoiView listener;
    private static final String PAGE_LIMIT = "20";
    /**
     * Cursor taken from the last AOI seen; 0 asks for the first page.
     */
    private long showtime = 0;


    /**
     * 请求热门围栏
     */
    public void requestHotAois(boolean needRefresh) {
        if (loading.getAndSet(true)) {
            return;
        }
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("limit",PAGE_LIMIT);
            // A refresh sends 0 to restart from the top. Otherwise the request continues after the
            // last item: if the previous page ended with showtime 1500, the next request sends
            // "1500".
            params.put("showtime",needRefresh?"0":String.valueOf(showtime));
            return (GetGlobalAoiVO) ApiRequestProxy.acquireVO(new GetGlobalAoiApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(globalVO -> {
                    loading.set(false);
                    if (globalVO != null && globalVO.isMtopSuccess()
                            && globalVO.isBizSuccess()) {

                        List<SubHotAoiContent> aois = globalVO.getAoiList();
                        // An empty page leaves the cursor unchanged, so the next load asks from
                        // the same point again.
                        if(aois != null && !aois.isEmpty()){
                            showtime = aois.get(aois.size() - 1).getShowtime();
                        }
                        if (listener != null) {
                            listener.onWorldAoiLoaded(true, aois, needRefresh);
                        }
                    }else{
                        listener.onWorldAoiLoaded(false,null,needRefresh);
                    }

                });
    }

    public void setMapExploreView(HotAoiView view) {
        this.listener = view;
    }

}
