/*
 * Describes mtop.lw.rainbow.im.tribe.getAllTribeNumbers at version 1.0 over POST, executed by
 * acquireVO. The object itself goes with the caller's param and ext maps to
 * ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse turns that result into a
 * GetTribeAllMemberVO.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeAllMemberVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTribeAllMemberApi implements BaseApi, IVOAcquire<GetTribeAllMemberVO> {

    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getAllTribeNumbers";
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

    /**
     * param and ext are raw Map types, so the compiler checks neither key nor value types.
     * Whatever the caller puts in is passed on as is by this method.
     */
    @Override
    public GetTribeAllMemberVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(GetTribeAllMemberVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
