/*
 * Binds mtop.lanlan.community.aoipost.getAoiMapInfo to AoiMapInfoVO. Apart from the name and a
 * required token, every setting is a BaseApi default, so changing the interface's defaults changes
 * this call too.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiMapInfoVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class AoiMapInfoApi implements BaseApi, IVOAcquire<AoiMapInfoVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getAoiMapInfo";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * Sends the request and parses the reply in one step through ApiRequestUtils and BaseVO.
     */
    @Override
    public AoiMapInfoVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiMapInfoVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
