/*
 * Fetches splash resources as a SplashResourceVO. acquireVO passes this object, with the caller's
 * headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lw.rainbow.resource.getSplash" at version 1.0, with only the token flag set.
 * BaseVO.createVOByMtopResponse then converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.SplashResourceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SplashResourceApi implements BaseApi, IVOAcquire<SplashResourceVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SplashResourceVO acquireVO(Map headers, Map data) {
        // Adds nothing to the maps and handles no errors itself; the helpers' result or exception
        // goes straight to the caller.
        return BaseVO.createVOByMtopResponse(SplashResourceVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.getSplash";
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
