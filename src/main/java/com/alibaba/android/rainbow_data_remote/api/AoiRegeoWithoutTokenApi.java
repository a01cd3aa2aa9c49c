/*
 * Describes a POST MTOP call, version 1.0, that produces the same AoiRegeoVo type as AoiRegeoApi
 * but has every credential flag off. acquireVO sends this descriptor and the caller's maps to the
 * request helper and wraps the reply through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiRegeoVo;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiRegeoWithoutTokenApi implements BaseApi, IVOAcquire<AoiRegeoVo> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.getAoiInfoWithoutToken";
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

    /**
     * Among the flags, this false is the only setting that differs from AoiRegeoApi; apart from
     * that, only the API name sets the two apart.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public AoiRegeoVo acquireVO(Map params, Map configs) {
        return BaseVO.createVOByMtopResponse(AoiRegeoVo.class, ApiRequestUtils.apiRequestSync(this, params, configs));
    }
}
