/*
 * Describes and runs one POST request and returns an AddCareFriendVO. Unlike several classes in
 * this package, it marks each descriptor method with @Override, so a signature change in the
 * implemented interfaces fails compilation here.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddCareFriendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AddCareFriendApi implements BaseApi, IVOAcquire<AddCareFriendVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.addCare";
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * This is the only key constant the class defines for params. acquireVO does not verify that
     * an entry exists under it before sending the request.
     */
    public final static String TARGET_UID = "targetUid";

    @Override
    public AddCareFriendVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(AddCareFriendVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
