/*
 * Remote call descriptor for listing friends. The getters fix the name, version 1.0, POST, no
 * ecode, no session and a required token, and acquireVO pairs this descriptor with the caller's
 * parameter maps, sends them through ApiRequestUtils and maps the reply onto FriendListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendListApi implements BaseApi, IVOAcquire<FriendListVO> {
    /**
     * The cursor key is kept public so callers that put it into the request map spell it the same
     * way.
     */
    public static final String cursorKey = "cursor";
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.myFriend.list";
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
    public FriendListVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendListVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
