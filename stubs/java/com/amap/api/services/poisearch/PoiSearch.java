// Stand-in for the AMap search SDK's PoiSearch: there is no search server here, so every search
// reports no result (null, network error code) to the code's listener.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int size) { pageSize = size; }
        public void setPageNum(int num) { pageNum = num; }
    }

    public static class SearchBound {
        private final List<LatLonPoint> polygon;

        public SearchBound(List<LatLonPoint> polygon) {
            this.polygon = polygon;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Neither the query nor the bound is read here, while the AMap SDK builds its request to the
     * search server from them.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        if (l != null) handler.post(() -> l.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION));
    }

    public void searchPOIIdAsyn(String poiId) {
        final OnPoiSearchListener l = listener;
        if (l != null) handler.post(() -> l.onPoiItemSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION));
    }
}
