/*
 * Receives reverse-geocode results, overloaded for an AMap RegeocodeAddress or an AoiRegeoVo.
 */
package com.alibaba.android.geography;

import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.amap.api.services.geocoder.RegeocodeAddress;

public interface ReGeocodeSearchCallback {
    void result(RegeocodeAddress result);
    void result(AoiRegeoVo result);
}
