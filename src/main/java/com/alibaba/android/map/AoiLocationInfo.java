/*
 * Mutable, serializable holder that carries a target AOI together with two coordinates and the
 * AOI's city name; the constructor and setters store values as given, with no checks, and the
 * getters return the same references.
 */
package com.alibaba.android.map;

import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

class AoiLocationInfo implements Serializable {

    private AoiBean targetAoi;
    private LatLng location;
    private LatLng latLng;
    private String aoiCity;

    /**
     * Any argument may be null; nothing here rejects it, so callers of the getters must handle
     * null.
     */
    public AoiLocationInfo(AoiBean targetAoi, LatLng location, LatLng latLng, String aoiCity) {
        this.targetAoi = targetAoi;
        this.location = location;
        this.latLng = latLng;
        this.aoiCity = aoiCity;
    }

    public String getAoiCity() {
        return aoiCity;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLng getLocation() {
        return location;
    }

    public AoiBean getTargetAoi() {
        return targetAoi;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setTargetAoi(AoiBean targetAoi) {
        this.targetAoi = targetAoi;
    }
}
