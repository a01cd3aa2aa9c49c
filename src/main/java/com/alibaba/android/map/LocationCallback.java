package com.alibaba.android.map;

import com.amap.api.location.AMapLocation;

/**
 * Hears a locator: each fix (onLocated) and the end of a location round (onLocationStopped),
 * both with the request (section) id.
 */
public interface LocationCallback {
    void onLocated(int requestId, AMapLocation location);

    void onLocationStopped(int requestId, AMapLocation location);
}
