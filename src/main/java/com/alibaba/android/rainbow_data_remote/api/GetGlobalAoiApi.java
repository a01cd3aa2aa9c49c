/*
 * Describes a token-requiring POST MTOP call, version 1.0, whose reply becomes GetGlobalAoiVO. Two
 * public key strings sit alongside it. acquireVO does not read them and passes params and extra
 * straight to the request helper.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.GetGlobalAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetGlobalAoiApi implements BaseApi, IVOAcquire<GetGlobalAoiVO> {

    /**
     * Declared final static rather than static final, which means the same thing in Java.
     */
    public final static String SHOWTIME = "showtime";

    /**
     * This class applies no cap or default to this value.
     */
    public final static String LIMIT = "limit";


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfeed.getGlobalAoiByPage";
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
    public GetGlobalAoiVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(GetGlobalAoiVO.class, ApiRequestUtils.apiRequestSync(this, params,
                extra));
    }
}
