package com.alibaba.android.map;

import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;

/**
 * Hears an AOI reverse-geocode answer.
 */
public interface ReGeoCallback {
    void onReGeoSearchResult(int requestId, AoiRegeoVo result);
}
