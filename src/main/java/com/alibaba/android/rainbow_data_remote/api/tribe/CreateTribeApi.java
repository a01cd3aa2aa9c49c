/*
 * Describes one POST call to mtop.lw.rainbow.im.group.createGroup at version 1.0 and runs it in
 * acquireVO. The getters give the method, name, version and three flags. acquireVO passes this
 * object with the caller's param and ext maps to ApiRequestUtils.apiRequestSync, then hands that
 * result and CreateTribeVO.class to BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.CreateTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CreateTribeApi implements BaseApi, IVOAcquire<CreateTribeVO>{

    /**
     * NAME, AVATAR and MEMBERS only hold key strings, and nothing in this class reads them, so any
     * use as param keys happens at the call site.
     */
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String MEMBERS = "members";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.createGroup";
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
    public CreateTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(CreateTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
