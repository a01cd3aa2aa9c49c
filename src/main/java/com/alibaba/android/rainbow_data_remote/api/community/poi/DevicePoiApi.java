/*
 * Describes the device POI list call to the request helpers and runs it. The getters give the
 * name, version "1.0" and POST, with the token flag set and the ecode and session flags clear.
 * acquireVO forwards the caller's maps and builds a DevicePoiVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.DevicePoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取相关地点列表
 */
public class DevicePoiApi implements BaseApi, IVOAcquire<DevicePoiVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public DevicePoiVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(DevicePoiVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.poi.getDevicePoiVos";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


}
