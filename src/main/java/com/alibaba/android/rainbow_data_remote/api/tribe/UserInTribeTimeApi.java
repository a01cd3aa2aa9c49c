/*
 * Fixes mtop.lw.rainbow.im.tribe.userInTribeTime at version 1.0 over POST. acquireVO hands this
 * object, param and ext to ApiRequestUtils.apiRequestSync and returns the UserInTribeTimeVO that
 * BaseVO.createVOByMtopResponse builds from the result.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.UserInTribeTimeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserInTribeTimeApi implements BaseApi, IVOAcquire<UserInTribeTimeVO> {

    public static final String TRIBE_ID = "tribeId";
    /**
     * The class fixes only the key name inTime. Because param is a raw Map, the value's type and
     * format are left to the caller and are not checked here.
     */
    public static final String IN_TIME = "inTime";//进群时间

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.userInTribeTime";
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
    public UserInTribeTimeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(UserInTribeTimeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
