/*
 * Requests an IMPaaS login token in one remote call: acquireVO sends this descriptor and the
 * caller's maps through ApiRequestUtils.apiRequestSync and maps the MtopResponse onto an
 * IMPaaSLoginTokenVO with BaseVO.createVOByMtopResponse. Nothing is stored on the instance, so it
 * can be reused across calls.
 */
package com.alibaba.android.rainbow_data_remote.api.im;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSLoginTokenVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：im_获取IMPaaS的登录token
 */
public class IMPaaSLoginTokenApi implements BaseApi, IVOAcquire<IMPaaSLoginTokenVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public IMPaaSLoginTokenVO acquireVO(Map paramMap, Map headerMap) {
        // No parameters are added here, so whatever the endpoint needs must already be in paramMap
        // and headerMap.
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(IMPaaSLoginTokenVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.impaas.getImpaasLoginToken";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
        // Only the token flag is true; the ecode and session flags are false.
        return true;
    }
}
