/*
 * Maps the mtop.lanlan.user.homepage.getOwnAoiList call onto AoiPartnerVO. It overrides only the
 * name and the token flag and leaves the other settings to BaseApi's defaults.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiPartnerVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class AoiPartnerApi implements BaseApi,IVOAcquire<AoiPartnerVO>{
    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.homepage.getOwnAoiList";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * Uses the same request-then-parse chain as the other APIs in this package: apiRequestSync
     * first, then createVOByMtopResponse.
     */
    @Override
    public AoiPartnerVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiPartnerVO.class,ApiRequestUtils.apiRequestSync(this,params,mustParams));
    }
}
