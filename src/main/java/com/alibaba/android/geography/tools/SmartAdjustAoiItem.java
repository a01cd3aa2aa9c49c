/*
 * Holds an AoiItem together with two LatLng values. MapSharedPreferences writes maps of these to
 * JSON with Gson and reads them back. Gson uses the field names as JSON keys by default, so
 * renaming a field stops older stored data from filling it.
 */
package com.alibaba.android.geography.tools;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.AoiItem;

import java.io.Serializable;

class SmartAdjustAoiItem implements Serializable {
    private AoiItem targetAoi;
    private LatLng location;
    private LatLng latLng;

    public SmartAdjustAoiItem(AoiItem targetAoi, LatLng location, LatLng latLng) {
        this.targetAoi = targetAoi;
        this.location = location;
        this.latLng = latLng;
    }

    public AoiItem getTargetAoi() {
        return targetAoi;
    }

    public void setTargetAoi(AoiItem targetAoi) {
        this.targetAoi = targetAoi;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
