/*
 * Holds the metadata for the friend reject call: version 1.0 over POST, with a token and without
 * ecode or session. Its acquireVO forwards the caller's maps with this descriptor to
 * ApiRequestUtils and then builds a FriendRejectVO from the reply.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRejectVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendRejectApi implements BaseApi, IVOAcquire<FriendRejectVO> {
    public static final String targetUidKey = "targetUid";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.reject";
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
     * This class adds and checks no entries before passing both maps on, so any checking of them
     * happens, if anywhere, outside this class.
     */
    @Override
    public FriendRejectVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendRejectVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
