/*
 * Describes a POST request at version 1.0 that needs neither token, session nor ecode. acquireVO
 * sends it through ApiRequestUtils.apiRequestSync and converts the response into a
 * RegProcessTrackVO. The two key constants give callers fixed map keys.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.RegProcessTrackVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RegProcessTrackApi implements BaseApi, IVOAcquire<RegProcessTrackVO> {
    /**
     * These values are camel-case strings, copied by the compiler into each class that uses them.
     */
    public static final String pageNameKey = "pageName";
    public static final String haveLoginedKey = "haveLogined";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public RegProcessTrackVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(RegProcessTrackVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.log.eventtrack.regProcessTrack";
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * Returns false where most sibling request classes return true; only TestHelloworldApi here
     * does the same.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


}
