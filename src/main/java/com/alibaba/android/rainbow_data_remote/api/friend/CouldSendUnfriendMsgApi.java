/*
 * Describes and runs one POST request under a cameraGreet name and returns the parsed
 * CouldSendUnfriendMsgVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.CouldSendUnfriendMsgVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CouldSendUnfriendMsgApi implements BaseApi, IVOAcquire<CouldSendUnfriendMsgVO> {
    public String API_NAME() {
        return "mtop.lw.rainbow.community.cameraGreet.couldSendUnfriendMsg";
    }

    public String VERSION() {
        return "1.0";
    }

    public boolean NEED_ECODE() {
        return false;
    }

    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * NEED_TOKEN returns true, as in each class of the friend package, while NEED_ECODE and
     * NEED_SESSION here return false.
     */
    public boolean NEED_TOKEN() {
        return true;
    }

    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public CouldSendUnfriendMsgVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(CouldSendUnfriendMsgVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
