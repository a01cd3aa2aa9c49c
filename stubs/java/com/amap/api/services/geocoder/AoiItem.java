// Stand-in for the AMap search SDK's AoiItem: an area of interest (id, name, area, centre).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class AoiItem {
    private String aoiId;
    private String aoiName;
    private String adcode;
    private LatLonPoint centerPoint;
    private Float area;

    public String getAoiId() { return aoiId; }
    public void setId(String id) { aoiId = id; }
    public String getAoiName() { return aoiName; }
    public void setName(String name) { aoiName = name; }
    public String getAdCode() { return adcode; }
    public void setAdcode(String adcode) { this.adcode = adcode; }
    public LatLonPoint getAoiCenterPoint() { return centerPoint; }
    public void setLocation(LatLonPoint point) { centerPoint = point; }
    public Float getAoiArea() { return area; }
    public void setArea(Float area) { this.area = area; }
}
