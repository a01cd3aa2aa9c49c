/*
 * Descriptor for the friend remove call. The name, version 1.0, POST and the flags are all
 * constants, with a token required and ecode and session off.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRemoveVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendRemoveApi implements BaseApi, IVOAcquire<FriendRemoveVO> {


    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.remove";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
     * Hands itself to ApiRequestUtils together with both maps, which puts the getters above within
     * reach of that call, and wraps the return value in a FriendRemoveVO.
     */
    @Override
    public FriendRemoveVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendRemoveVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
