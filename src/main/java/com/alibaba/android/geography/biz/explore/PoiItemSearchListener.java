/*
 * Receives the single-POI detail lookup for a tapped map POI and moves back to the UI thread,
 * where it clears the activity's pending-click flag and then either drops the result or passes the
 * tapped POI to selectMapPoi.
 */
package com.alibaba.android.geography.biz.explore;

import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

class PoiItemSearchListener implements PoiSearch.OnPoiSearchListener {

    final Poi poi;
    final PoiSelectActivity activity;

    PoiItemSearchListener(PoiSelectActivity activity, Poi poi) {
        this.activity = activity;
        this.poi = poi;
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
        activity.runOnUiThread(() -> {
            activity.poiClickPending = false;
            // Results whose type code is a category are dropped, while a null result still falls
            // through to selecting the tapped POI.
            if (poiItem != null && activity.isCategoryCode(poiItem.getTypeCode())) return;
            activity.selectMapPoi(poi);
        });
    }

    @Override
    public void onPoiSearched(PoiResult result, int i) {
    }
}
