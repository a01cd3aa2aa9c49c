/*
 * Mutable holder for what a player needs to open one media item: the URL, request headers as
 * name-value pairs, a looping flag and a playback speed.
 */
package com.alibaba.android.rainbow_infrastructure.model;

import java.util.Map;

public class MediaSource {
    String url;
    /**
     * The header map is kept by reference, so later changes to the caller's map show here.
     */
    Map<String, String> mapHeadData;
    /**
     * The 1.0 default is always replaced, since the only constructor assigns speed.
     */
    float speed = 1.0f;
    boolean looping;

    public MediaSource(String url, Map<String, String> mapHeadData, boolean looping, float speed) {
        this.url = url;
        this.mapHeadData = mapHeadData;
        this.looping = looping;
        this.speed = speed;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public float getSpeed() {
        return speed;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
