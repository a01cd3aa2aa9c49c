/*
 * Wraps the mtop.lw.rainbow.community.aoiFeed.getLighter call as version 1.0 over POST, needing a
 * token but neither session nor ecode. acquireVO is the single entry point: it runs the request
 * through ApiRequestUtils.apiRequestSync with the caller's two maps and converts the reply into an
 * AoiFeedGetLighterVO through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiFeedGetLighterVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiFeedGetLighterApi implements BaseApi, IVOAcquire<AoiFeedGetLighterVO> {
    /**
     * Name of the aoiId request field; it is not read inside this class.
     */
    public static final String AOI_ID = "aoiId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiFeed.getLighter";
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public AoiFeedGetLighterVO acquireVO(Map params, Map mustParams) {
        return BaseVO.createVOByMtopResponse(AoiFeedGetLighterVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }
}
