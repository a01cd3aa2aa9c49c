/*
 * Describes a token-requiring POST MTOP call, version 1.0, whose response becomes
 * AoiUserVitalityVO. It also publishes one key string for callers, and acquireVO forwards whatever
 * maps it is given to the request helper without checking for that key.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiUserVitalityVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiUserVitalityApi implements BaseApi, IVOAcquire<AoiUserVitalityVO> {

    /**
     * Not read in this class, so nothing here makes params carry it.
     */
    public static final String AOI_ID = "aoiId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.aoiactivity.getScore";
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
     * The second map is named extra here, but it fills the configs slot of IVOAcquire and of the
     * helper call.
     */
    @Override
    public AoiUserVitalityVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(AoiUserVitalityVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
