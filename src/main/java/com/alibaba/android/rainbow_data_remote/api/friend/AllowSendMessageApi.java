/*
 * Describes and runs one POST request under a checkTalkingBarred name and returns the parsed
 * AllowSendMessageVO. No key constants are defined.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AllowSendMessageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AllowSendMessageApi implements BaseApi, IVOAcquire<AllowSendMessageVO> {
    public String API_NAME() {
        return "mtop.lw.rainbow.user.ext.checkTalkingBarred";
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

    public boolean NEED_TOKEN() {
        return true;
    }

    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public AllowSendMessageVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(AllowSendMessageVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
