/*
 * Holds a list of map AoiItem results together with a string key. Both are set once in the
 * constructor and read back through getters.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

import com.amap.api.services.geocoder.AoiItem;

import java.util.List;

public class AoiListHolder {
    private List<AoiItem> aoiList;
    private String key;

    public AoiListHolder(List<AoiItem> aoiList, String key) {
        this.aoiList = aoiList;
        this.key = key;
    }

    public List<AoiItem> getAoiList() {
        return aoiList;
    }

    public String getKey() {
        return key;
    }
}
