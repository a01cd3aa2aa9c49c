// Stand-in for the AMap SDK's AMapLocationListener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
