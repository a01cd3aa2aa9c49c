/*
 * Describes a POST MTOP call, version 1.0, which needs a token but neither ecode nor session, and
 * turns its reply into GetOssStsTokenVo. The class declares no key constants, so acquireVO passes
 * whatever params the caller supplies to the request helper without changing them.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.GetOssStsTokenVo;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetOssStsTokenApi implements BaseApi, IVOAcquire<GetOssStsTokenVo> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.oauth.oss.getToken";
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

    /**
     * The concrete result type comes from the GetOssStsTokenVo.class argument given to BaseVO, not
     * from the generic parameter alone.
     */
    @Override
    public GetOssStsTokenVo acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(GetOssStsTokenVo.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
