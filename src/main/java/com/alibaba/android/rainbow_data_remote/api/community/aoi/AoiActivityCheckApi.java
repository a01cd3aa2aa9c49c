/*
 * Binds the mtop.lanlan.user.aoiactivity.check call to AoiActivityCheckVO. Only the name and the
 * token flag are overridden, so version, method, session and ecode come from BaseApi's default
 * methods.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiActivityCheckVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class AoiActivityCheckApi implements BaseApi, IVOAcquire<AoiActivityCheckVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.aoiactivity.check";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * Passes this object and both maps to ApiRequestUtils.apiRequestSync, then builds an
     * AoiActivityCheckVO from whatever response comes back.
     */
    @Override
    public AoiActivityCheckVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiActivityCheckVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
