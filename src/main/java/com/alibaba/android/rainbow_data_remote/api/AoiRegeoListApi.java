/*
 * Describes a POST MTOP call, version 1.0, with a token but no ecode or session. Its response is
 * wrapped as AoiRegeoListVO rather than the single AoiRegeoVo used by AoiRegeoApi. The descriptor
 * itself is passed into the request helper along with params and configs.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiRegeoListApi implements BaseApi, IVOAcquire<AoiRegeoListVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.getAoiInfoWithUpper";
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
     * Neither map is read or altered here; both go straight to the helper, and BaseVO builds the
     * typed object from its response.
     */
    @Override
    public AoiRegeoListVO acquireVO(Map params, Map configs) {
        return BaseVO.createVOByMtopResponse(AoiRegeoListVO.class, ApiRequestUtils.apiRequestSync(this, params, configs));
    }
}
