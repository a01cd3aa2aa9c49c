package com.alibaba.android.geography.biz.map.listener;

import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;

import java.util.List;

/**
 * 地图中要素被选中时的监听回调
 */
public interface AoiSelectListener {

    /**
     * 单个AOI被选中时回调
     */
    void onAoiSelect(AoiMapBean aoiMapBean, boolean isBuildingSelect, boolean isUserMarkerSelect);

    /**
     * marker被选中时，回调对应的AOI列表
     */
    void onMarkerSelect(List<AoiMapBean> markerList, boolean isBuildingSelect, boolean isUserMarkerSelect);

    /**
     * 地图中的空白区域被点击时回调
     */
    void onSpaceClick();

}
