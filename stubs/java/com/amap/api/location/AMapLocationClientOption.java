// Stand-in for the AMap SDK's AMapLocationClientOption: the location request settings.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private long interval = 2000;
    private boolean mockEnable = true;
    private long httpTimeOut = 30000;
    private boolean gpsFirst;
    private boolean locationCacheEnable = true;
    private boolean needAddress = true;

    /**
     * The mode is only stored here. The client asks every enabled provider, whereas the SDK uses
     * the network alone for Battery_Saving and GPS alone for Device_Sensors.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { locationMode = mode; return this; }
    public AMapLocationMode getLocationMode() { return locationMode; }
    public AMapLocationClientOption setOnceLocation(boolean once) { onceLocation = once; return this; }
    public boolean isOnceLocation() { return onceLocation; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { onceLocationLatest = latest; return this; }
    public boolean isOnceLocationLatest() { return onceLocationLatest; }
    public AMapLocationClientOption setInterval(long interval) { this.interval = Math.max(1000, interval); return this; }
    public long getInterval() { return interval; }
    public AMapLocationClientOption setMockEnable(boolean enable) { mockEnable = enable; return this; }
    public AMapLocationClientOption setHttpTimeOut(long timeout) { httpTimeOut = timeout; return this; }
    public AMapLocationClientOption setGpsFirst(boolean first) { gpsFirst = first; return this; }
    public boolean isGpsFirst() { return gpsFirst; }
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) { locationCacheEnable = enable; return this; }
    public boolean isLocationCacheEnable() { return locationCacheEnable; }
    public AMapLocationClientOption setNeedAddress(boolean need) { needAddress = need; return this; }
}
