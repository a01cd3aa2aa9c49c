/*
 * Descriptor for the fromTelList call, whose API name sits under user search even though the class
 * lives in the friend package. The getters fix version 1.0, POST and a required token, and
 * acquireVO runs the request through ApiRequestUtils and builds a GetRegisterByPhoneVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.GetRegisterByPhoneVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetRegisterByPhoneApi implements BaseApi, IVOAcquire<GetRegisterByPhoneVO> {
    /**
     * Key for the mobile list entry; this class neither builds nor checks the list, so the caller
     * must supply it in the form the request expects.
     */
    public static final String mobileListKey = "mobileList";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.search.fromTelList";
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

    @Override
    public GetRegisterByPhoneVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(GetRegisterByPhoneVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
