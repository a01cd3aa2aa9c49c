/*
 * Describes and runs the remote call mtop.lanlan.user.aoitab.updateUserAoiTabIndex, returning an
 * AoiTabUpdateIndexVO. The caller stores its value under the aoiIdNames key in inputParams and
 * calls acquireVO. That method passes the map to ApiRequestUtils using the POST method, version
 * 1.0 and token flag declared below.
 */
package com.alibaba.android.rainbow_data_remote.api.aoilabel;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabUpdateIndexVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiTabUpdateIndexApi implements BaseApi, IVOAcquire<AoiTabUpdateIndexVO> {

    /**
     * The only input key this class declares. Callers must use this exact string as the map key,
     * because acquireVO does not rename or check entries.
     */
    public static final String aoiIdNamesParam = "aoiIdNames";


    @Override
    public AoiTabUpdateIndexVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(AoiTabUpdateIndexVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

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
        return "mtop.lanlan.user.aoitab.updateUserAoiTabIndex";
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
