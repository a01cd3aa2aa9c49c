/*
 * Draws a list of AOIs on an AMap and tracks which drawn area is selected. showAoiFoot stores the
 * list and draws it, and refreshAoiMarker clears everything and redraws. For each AOI it draws
 * either a polygon or, when the AOI would be tiny at the current scale, a point marker. onMapClick
 * hit-tests only the polygons, marks the hit one selected, unmarks the others and tells the
 * listener. mAoiAreas and mAoiAreaBeans are filled together, so the same index gives a drawn area
 * and its bean.
 */
package com.alibaba.android.geography.tools;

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
    public final static String TAG = AoiAreaManager.class.getSimpleName();

    private AMap mAMap;
    private AoiClickListener mListener;
    private List<AoiBean> mAoiList;
    /**
     * The selected drawn area, compared by reference in onMapClick; null when the last tap hit no
     * area.
     */
    private AoiArea mCurrentAoi;

    private List<AoiArea> mAoiAreas = new ArrayList<>();
    private List<AoiBean> mAoiAreaBeans = new ArrayList<>();
    private List<Marker> mAoiMarkers = new ArrayList<>();

    public AoiAreaManager(@NonNull AMap map, AoiClickListener listener) {
        this.mAMap = map;
        this.mListener = listener;
    }


    public void showAoiFoot(List<AoiBean> list) {
        mAoiList = list;
        refreshAoiMarker();
    }


    private void resetAoiOnMap() {
        for (int i = 0; i < mAoiAreas.size(); i++) {
            mAoiAreas.get(i).remove();
        }
        mAoiAreas.clear();
        mAoiAreaBeans.clear();

        for (int i = 0; i < mAoiMarkers.size(); i++) {
            mAoiMarkers.get(i).remove();
        }
        mAoiMarkers.clear();
    }

    public boolean onMapClick(LatLng latLng) {
        boolean flag = false;
        for (int i = 0; i < mAoiAreas.size(); i++) {
            AoiArea aoi = mAoiAreas.get(i);
            if (aoi.contains(latLng)) {
                flag = true;

                // Tapping the already selected area reports no new click, and the loop stops here
                // before later areas are visited.
                if (mCurrentAoi == aoi) {
                    break;
                }

                if (mListener != null) {
                    mListener.onAoiClick(mAoiAreaBeans.get(i));
                }
                AMapHelper.changeAoiSelectedState(aoi, true);

                mCurrentAoi = aoi;

            } else {
                AMapHelper.changeAoiSelectedState(aoi, false);

            }
        }


        if (!flag) {
            mCurrentAoi = null;
        }

        return flag;
    }

    // An AOI smaller than one squared pixel at the current zoom is drawn as a point marker
    private boolean isShowMarker(AoiBean bean) {
        // For example, a scale of 2 per pixel gives 4, so an AOI with area 3 becomes a marker and
        // one with area 5 a polygon.
        float ratio = mAMap.getScalePerPixel() * mAMap.getScalePerPixel();

        LogUtils.i(TAG, "area " + ratio + ", bean " + bean.getArea());
        return ratio > bean.getArea();
    }

    public void refreshAoiMarker() {
        if (mAoiList != null) {
            // Old polygons and markers are removed first, so repeated calls do not stack drawings.
            resetAoiOnMap();
            for (int i = 0; i < mAoiList.size(); i++) {
                AoiBean bean = mAoiList.get(i);
                if (isShowMarker(bean)) {
                    LogUtils.i(TAG, "refreshAoiMarker mAoiMarkers " + i);

                    Marker marker = AMapHelper.drawAoiPoint(mAMap, bean, R.drawable.icon_map_polygon_point);
                    mAoiMarkers.add(marker);
                } else {
                    LogUtils.i(TAG, "refreshAoiMarker mAoiAreas " + i);

                    AoiArea aoiArea = AMapHelper.drawAoi(mAMap, bean);
                    mAoiAreas.add(aoiArea);
                    mAoiAreaBeans.add(bean);

                    // The old selected area was removed by the reset, so selection moves to the
                    // new polygon whose bean location lies inside the old one, keeping the
                    // reference check in onMapClick valid.
                    if ((mCurrentAoi != null) && mCurrentAoi.contains(AMapHelper.doubleToLatlng(bean.getLoc()))) {
                        AMapHelper.changeAoiSelectedState(aoiArea, true);
                        mCurrentAoi = aoiArea;
                    }

                }

            }
        }

    }


    public interface AoiClickListener {
        void onAoiClick(AoiBean bean);
    }
}
