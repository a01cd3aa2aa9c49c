/*
 * One-method listener whose requestId lets the caller pair each answer with its request.
 */
package com.alibaba.android.map;

import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;

/**
 * Hears an AOI-list reverse-geocode answer.
 */
public interface ReGeocodeListCallback {
    void onReGeocodeListResult(int requestId, AoiRegeoListVO result);
}
