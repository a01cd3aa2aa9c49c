/*
 * Describes the friend request call (version 1.0, POST, token required, ecode and session off) and
 * turns its reply into a FriendRequestVO by way of ApiRequestUtils and
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendRequestApi implements BaseApi, IVOAcquire<FriendRequestVO> {
    /**
     * Public names for request map entries: target user, source, mobile, face and post. None of
     * them is read in this class, so the caller decides which ones to include.
     */
    public static final String targetUidKey = "targetUid";
    public static final String sourceKey = "source";
    public static final String mobileKey = "mobile";
    public static final String faceKey = "face";
    public static final String postKey = "post";


    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.request";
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
     * Returns whatever createVOByMtopResponse builds; no entries are added or checked here.
     */
    @Override
    public FriendRequestVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendRequestVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
