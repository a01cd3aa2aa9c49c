/*
 * Fixes the POST call to mtop.lw.rainbow.im.tribe.getShowTribes at version 1.0, and acquireVO runs
 * it and returns a GetShowTribesVO. acquireVO gives this object, param and ext to
 * ApiRequestUtils.apiRequestSync, then hands that result and GetShowTribesVO.class to
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetShowTribesVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetShowTribesApi implements BaseApi, IVOAcquire<GetShowTribesVO> {

    public static final String AOI_ID = "aoiId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getShowTribes";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
     * Only the token flag is true here, while NEED_ECODE and NEED_SESSION both return false. Every
     * class here uses the same three values.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public GetShowTribesVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(GetShowTribesVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
