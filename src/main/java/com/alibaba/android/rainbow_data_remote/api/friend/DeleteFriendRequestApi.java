/*
 * Describes and runs one POST request under a deleterequest name. The response is parsed into
 * NoDataVO, the same type FollowRemoveApi returns.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class DeleteFriendRequestApi implements BaseApi, IVOAcquire<NoDataVO> {
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.deleterequest";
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
    public NoDataVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
