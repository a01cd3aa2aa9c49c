/*
 * Wraps userAoi.notifyAoiSubscribeChangeStatus, version 1.0 over POST with a token and no session
 * or ecode, and reads the reply as a BoolDataVO rather than a call-specific VO. It declares no
 * parameter key constants, so the fields callers must send are not spelled out here.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CheckSubscribeAoiStatus implements BaseApi, IVOAcquire<BoolDataVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userAoi.notifyAoiSubscribeChangeStatus";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * Uses the same request-and-parse chain as the other APIs, with BoolDataVO as the target
     * class.
     */
    @Override
    public BoolDataVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }
}
