/*
 * Binds aoiinfo.getAoiPoiWishList to AoiWishListVO and overrides only the name and the token flag.
 * Version, method, session and ecode fall back to BaseApi's defaults.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiWishListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class AoiWishListApi implements BaseApi,IVOAcquire<AoiWishListVO>{
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoiinfo.getAoiPoiWishList";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * Sends the request through apiRequestSync with this object and both maps, then parses the
     * reply into AoiWishListVO.
     */
    @Override
    public AoiWishListVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiWishListVO.class,ApiRequestUtils.apiRequestSync(this,params,mustParams));
    }
}
