/*
 * Describes the user event trigger call. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO runs the request through
 * ApiRequestUtils.apiRequestSync and builds the result from UserEventTriggerVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.UserEventTriggerVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserEventTriggerApi implements BaseApi , IVOAcquire  {





    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * IVOAcquire is implemented without a type argument here, so the declared return type is
     * BaseVO. Callers see only BaseVO, even though the object is built for UserEventTriggerVO.
     */
    @Override
    public BaseVO acquireVO(Map data, Map listener) {
        return BaseVO.createVOByMtopResponse(UserEventTriggerVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.event.trigger";
    }
}
