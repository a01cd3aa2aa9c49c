/*
 * Describes a token-requiring POST MTOP call, version 1.0. It returns the same AoiRegeoVo type as
 * AoiRegeoApi and AoiRegeoWithoutTokenApi, so code that reads that type can handle the result of
 * any of the three.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetAoiByIdApi implements BaseApi, IVOAcquire<AoiRegeoVo> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.aoi.getByAoiId";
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
     * No id key is defined in this class; the caller's params map is forwarded as is, so the
     * caller picks the key names.
     */
    @Override
    public AoiRegeoVo acquireVO(Map params, Map configs) {
        return BaseVO.createVOByMtopResponse(AoiRegeoVo.class, ApiRequestUtils.apiRequestSync(this, params, configs));
    }
}
