/*
 * Sets up mtop.lw.rainbow.im.tribe.getTribeInfo at version 1.0 over POST. acquireVO sends it
 * through ApiRequestUtils.apiRequestSync with the caller's param and ext maps and returns a
 * GetTribeInfoVO built by BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeInfoVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTribeInfoApi implements BaseApi, IVOAcquire<GetTribeInfoVO> {

    /**
     * TRIBE_ID holds the literal tribeId. Several tribe-endpoint classes here each declare their
     * own copy of this key, so renaming one leaves the others unchanged.
     */
    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getTribeInfo";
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

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public GetTribeInfoVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(GetTribeInfoVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
