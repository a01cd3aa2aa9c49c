/*
 * Describes and runs the remote call mtop.lanlan.user.aoitab.getAoiTabIndex, returning an
 * AoiTabIndexVO. It declares no parameter key constants, so whatever the caller puts into
 * inputParams reaches ApiRequestUtils as is. The map travels with this object's fixed name,
 * version 1.0, POST method and token flag.
 */
package com.alibaba.android.rainbow_data_remote.api.aoilabel;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabIndexVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiTabIndexApi implements BaseApi, IVOAcquire<AoiTabIndexVO> {


    /**
     * Calls apiRequestSync and hands its response, with AoiTabIndexVO.class, to BaseVO, which
     * decides the type of the returned object.
     */
    @Override
    public AoiTabIndexVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(AoiTabIndexVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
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
        return "mtop.lanlan.user.aoitab.getAoiTabIndex";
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
