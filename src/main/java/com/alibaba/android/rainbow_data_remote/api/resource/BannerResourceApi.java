/*
 * Fetches banner resources as a BannerResourceVO. acquireVO passes this object, with the caller's
 * header and data maps, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lw.rainbow.resource.getBanner" at version 1.0, with only the token flag set, and the
 * helper can read these settings because it receives the object itself. The response then goes to
 * BaseVO.createVOByMtopResponse along with the target class.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.BannerResourceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class BannerResourceApi implements BaseApi, IVOAcquire<BannerResourceVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public BannerResourceVO acquireVO(Map headers, Map data) {
        // No error handling of its own: whatever the two helpers return or throw reaches the
        // caller directly.
        return BaseVO.createVOByMtopResponse(BannerResourceVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.getBanner";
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
    public String VERSION() {
        return "1.0";
    }

}
