/*
 * Fixes the POST call to mtop.lw.rainbow.im.tribe.getTribeMembers at version 1.0. acquireVO runs
 * it by passing this object, param and ext to ApiRequestUtils.apiRequestSync and converting the
 * result into a GetTribeMembersVO with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeMembersVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTribeMembersApi implements BaseApi, IVOAcquire<GetTribeMembersVO> {

    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * This is a tribe-namespace endpoint, separate from ListTribeMembersApi. That class lists
     * members through mtop.lw.rainbow.im.group.listMembers keyed by groupId, and the two return
     * different VO types.
     */
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getTribeMembers";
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
    public GetTribeMembersVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(GetTribeMembersVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
