/*
 * Draws a list of AOI beans on an AMap, each either as a point marker or as a polygon area
 * depending on the current zoom, and tracks which drawn area is selected. showAoiFoot stores the
 * list and calls refreshAoiMarker, which removes every earlier overlay and redraws all beans.
 * onMapClick takes a tapped coordinate and hit-tests only the polygon areas, not the markers.
 * aoiAreas and aoiAreaBeans are filled and cleared together so that one index names both a drawn
 * area and its bean, and selectedArea is carried over across redraws.
 */
package com.alibaba.android.map;

import androidx.annotation.NonNull;

import com.alibaba.android.geography.model.AoiArea;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class AoiAreaManager {
    private AMap map;
    private List<AoiBean> aoiBeans;
    private List<AoiArea> aoiAreas = new ArrayList<>();
    /**
     * Kept index-aligned with aoiAreas, so onMapClick can pass the bean of a hit area to the
     * listener.
     */
    private List<AoiBean> aoiAreaBeans = new ArrayList<>();
    private List<Marker> aoiMarkers = new ArrayList<>();
    /**
     * Area currently highlighted, or null when the last tap hit nothing.
     */
    private AoiArea selectedArea;

    private AoiClickListener clickListener;
    public final String tag = "AoiAreaManager";

    public interface AoiClickListener {
        void onAoiClick(AoiBean bean);
    }

    public AoiAreaManager(@NonNull AMap map, AoiClickListener listener) {
        this.map = map;
        this.clickListener = listener;
    }


    /**
     * Squares the map's scale per pixel to get the ground area one pixel covers; if that is larger
     * than the bean's own area, the polygon would be smaller than a pixel and is drawn as a point.
     * Example: scale 10 gives 100, so a bean with area 80 becomes a marker and one with area 150 a
     * polygon.
     */
    private boolean shouldDrawAsPoint(AoiBean bean) {
        float area = map.getScalePerPixel() * map.getScalePerPixel();
        LogUtils.i(tag, "area " + area + ", bean " + bean.getArea());
        return area > bean.getArea();
    }

    /**
     * Both area lists are cleared together to keep their indices paired; markers are also
     * destroyed after removal.
     */
    private void clearOverlays() {
        for (int i = 0; i < aoiAreas.size(); i++) {
            aoiAreas.get(i).remove();
        }
        aoiAreas.clear();
        aoiAreaBeans.clear();
        //去掉气泡
        for (int i = 0; i < aoiMarkers.size(); i++) {
            aoiMarkers.get(i).remove();
            aoiMarkers.get(i).destroy();
        }
        aoiMarkers.clear();
    }

    /**
     * Returns true when the tap lies inside any drawn area. A tap inside the already selected area
     * returns at once, without calling the listener or touching later areas' highlight. Otherwise
     * every area is highlighted or cleared, and the listener fires for each containing area.
     */
    public boolean onMapClick(LatLng latLng) {
        boolean selected = false;
        for (int i = 0; i < aoiAreas.size(); i++) {
            AoiArea area = aoiAreas.get(i);
            if (area.contains(latLng)) {
                if (selectedArea == area) {
                    return true;
                }
                if (clickListener != null) {
                    clickListener.onAoiClick(aoiAreaBeans.get(i));
                }
                MapUtils.changeAoiSelectedState(area, true);
                selected = true;
                selectedArea = area;
            } else {
                MapUtils.changeAoiSelectedState(area, false);
            }
        }
        // A tap outside all areas drops the selection.
        if (!selected) {
            selectedArea = null;
        }
        return selected;
    }

    public void refreshAoiMarker() {
        // Nothing is drawn until showAoiFoot has supplied a list.
        if (aoiBeans == null) {
            return;
        }
        clearOverlays();
        for (int i = 0; i < aoiBeans.size(); i++) {
            AoiBean aoiBean = aoiBeans.get(i);
            if (shouldDrawAsPoint(aoiBean)) {
                LogUtils.i(tag, "refreshAoiMarker mAoiMarkers " + i);
                Marker marker = MapUtils.drawAoiPoint(map, aoiBean, R.drawable.icon_map_polygon_point);
                aoiMarkers.add(marker);
            } else {
                LogUtils.i(tag, "refreshAoiMarker mAoiAreas " + i);
                AoiArea area = MapUtils.drawAoi(map, aoiBean);
                aoiAreas.add(area);
                aoiAreaBeans.add(aoiBean);
                // Area objects are recreated on each redraw, so the old selected reference is used
                // to find the new area whose bean center lies inside it, and the selection moves
                // to that new object.
                if (selectedArea != null && selectedArea.contains(new LatLng(aoiBean.getLatitude(), aoiBean.getLongitude()))) {
                    MapUtils.changeAoiSelectedState(area, true);
                    selectedArea = area;
                }
            }
        }
    }

    public void showAoiFoot(List<AoiBean> aoiBeans) {
        this.aoiBeans = aoiBeans;
        refreshAoiMarker();
    }
}
