// Stand-in for the AMap search SDK's NearbySearch: there is no nearby-users server here, so
// uploads and searches report the network error code (and no result) to the code's listeners.
package com.amap.api.services.nearby;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class NearbySearch {
    public static final int AMAP = 1;
    public static final int GPS = 0;

    public interface NearbyListener {
        void onUserInfoCleared(int rCode);

        void onNearbyInfoSearched(NearbySearchResult result, int rCode);

        void onNearbyInfoUploaded(int rCode);
    }

    public static class NearbyQuery {
        private LatLonPoint centerPoint;
        private int coordType;
        private int radius;
        private int timeRange;
        private NearbySearchFunctionType type;

        public void setCenterPoint(LatLonPoint point) { centerPoint = point; }
        public void setCoordType(int coordType) { this.coordType = coordType; }
        public void setRadius(int radius) { this.radius = radius; }
        public void setTimeRange(int timeRange) { this.timeRange = timeRange; }
        public void setType(NearbySearchFunctionType type) { this.type = type; }
    }

    private static NearbySearch sInstance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NearbyListener> listeners = new ArrayList<>();

    private NearbySearch() {
    }

    public static synchronized NearbySearch getInstance(Context context) {
        if (sInstance == null) sInstance = new NearbySearch();
        return sInstance;
    }

    public static synchronized void destroy() {
        sInstance = null;
    }

    public void addNearbyListener(NearbyListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeNearbyListener(NearbyListener listener) {
        listeners.remove(listener);
    }

    public void uploadNearbyInfoAsyn(UploadInfo info) {
        handler.post(() -> {
            for (NearbyListener l : new ArrayList<>(listeners)) l.onNearbyInfoUploaded(AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        });
    }

    /**
     * The query is never read here, while the AMap SDK sends its centre, radius, time range and
     * search type to its nearby-users service.
     */
    public void searchNearbyInfoAsyn(NearbyQuery query) {
        handler.post(() -> {
            for (NearbyListener l : new ArrayList<>(listeners)) l.onNearbyInfoSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
        });
    }
}
