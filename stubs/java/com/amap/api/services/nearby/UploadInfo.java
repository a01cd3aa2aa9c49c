// Stand-in for the AMap search SDK's UploadInfo: the own position to share with nearby users.
package com.amap.api.services.nearby;

import com.amap.api.services.core.LatLonPoint;

public class UploadInfo {
    private int coordType;
    private LatLonPoint point;
    private String userID;

    public void setCoordType(int coordType) { this.coordType = coordType; }
    public void setPoint(LatLonPoint point) { this.point = point; }
    public void setUserID(String userID) { this.userID = userID; }
}
