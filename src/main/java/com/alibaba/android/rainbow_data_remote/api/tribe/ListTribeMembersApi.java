/*
 * Fixes the POST call to mtop.lw.rainbow.im.group.listMembers at version 1.0. acquireVO sends this
 * object and the caller's param and ext maps through ApiRequestUtils.apiRequestSync and wraps the
 * result as a ListTribeMembersVO using BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.ListTribeMembersVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ListTribeMembersApi implements BaseApi, IVOAcquire<ListTribeMembersVO> {

    public static final String GROUP_ID = "groupId";//群组id

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.listMembers";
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
     * The class keeps no instance state, only static constants. Repeated calls to acquireVO
     * therefore do not affect one another through this object.
     */
    @Override
    public ListTribeMembersVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(ListTribeMembersVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }


}
