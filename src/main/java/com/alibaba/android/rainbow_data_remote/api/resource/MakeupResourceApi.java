/*
 * Fetches makeup resources as a MakeupResourceVO. acquireVO passes this object, with the caller's
 * headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lw.rainbow.resource.listAllMakeupResource" at version 1.0, and
 * BaseVO.createVOByMtopResponse then converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.MakeupResourceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class MakeupResourceApi implements BaseApi, IVOAcquire<MakeupResourceVO> {
    /**
     * Public key constant that is unused inside this class; acquireVO neither adds nor checks a
     * lastTime entry.
     */
    public static final String KEY_LAST_TIME = "lastTime";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public MakeupResourceVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(MakeupResourceVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.listAllMakeupResource";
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
        // False here, as in FilterResourceAllApi and QueryResourceByIdApi, so no token flag is set
        // for this call.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

}
