/*
 * Describes and runs the remote call mtop.lw.rainbow.friend.sayHello, returning its reply as a
 * BoolDataVO, the same result type MediaCheckApi uses. No input key constants are declared, so the
 * caller decides what goes into inputParams. acquireVO then hands that map to ApiRequestUtils with
 * POST, version 1.0 and the token flag.
 */
package com.alibaba.android.rainbow_data_remote.api.chat;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SayHelloApi implements BaseApi, IVOAcquire<BoolDataVO> {

    @Override
    public BoolDataVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

    /**
     * Token required, with session and ecode off, the same flag settings as the other emoji and
     * animoji calls.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.sayHello";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }
}
