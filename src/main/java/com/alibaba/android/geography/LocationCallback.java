/*
 * Callback contract that receives the single AMapLocation result of a location request.
 */
package com.alibaba.android.geography;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
    void result(AMapLocation location);
}
