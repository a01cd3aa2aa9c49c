/*
 * Describes the receive call in the friend API group. It has fixed metadata getters (version 1.0,
 * POST, token required, ecode and session off) and acquireVO, which hands this descriptor and both
 * caller maps to ApiRequestUtils and converts the reply into a FriendReceiveVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendReceiveVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendReceiveApi implements BaseApi, IVOAcquire<FriendReceiveVO> {
    /**
     * Not read inside this class; it is a public name that callers can use as a key in the map
     * they give acquireVO.
     */
    public static final String targetUidKey = "targetUid";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.receive";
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

    @Override
    public FriendReceiveVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendReceiveVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
