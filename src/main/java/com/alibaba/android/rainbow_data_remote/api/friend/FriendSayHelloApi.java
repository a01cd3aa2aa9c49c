/*
 * Descriptor for the say-hello call in the friend group. It has constant metadata getters (version
 * 1.0, POST, token on, ecode and session off) and an acquireVO that forwards the caller's maps
 * through ApiRequestUtils and builds a FriendSayHelloVO from the result.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendSayHelloVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendSayHelloApi implements BaseApi, IVOAcquire<FriendSayHelloVO> {


    /**
     * Key names for the target user and the message content. This class neither reads nor limits
     * the content, so its length and format are left to the caller.
     */
    public static final String targetUidKey = "targetUid";
    public static final String contentKey = "content";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.sayHello";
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
    public FriendSayHelloVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendSayHelloVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
