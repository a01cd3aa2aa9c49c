package com.alibaba.android.geography.biz.map.listener;

import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;

/**
 * 地图中默认marker初始化完成之后的回调
 */
public interface AoiMarkerInitListener {

    /**
     * 默认marker初始化完成
     * @param aoiMapBean 默认marker对应的bean
     */
    void onDefaultAoiMarkerInit(AoiMapBean aoiMapBean);
}
