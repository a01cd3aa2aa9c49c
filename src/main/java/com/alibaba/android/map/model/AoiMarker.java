package com.alibaba.android.map.model;

import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;
import com.amap.api.maps.model.Marker;

/**
 * An AOI's marker on the map with the AOI it shows and whether it is the chosen one.
 */
public class AoiMarker {

    private final Marker marker;

    private final AoiMapBean bean;

    private boolean choice;

    public AoiMarker(Marker marker, AoiMapBean bean) {
        this.marker = marker;
        this.bean = bean;
    }

    public Marker getMarker() {
        return marker;
    }

    public AoiMapBean getBean() {
        return bean;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }
}
