/*
 * Descriptor for the removeCare friend call. It has constant metadata (version 1.0, POST, token
 * required, ecode and session off) and an acquireVO that forwards the caller's maps plus this
 * descriptor to ApiRequestUtils, then builds a RemoveCareFriendVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveCareFriendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RemoveCareFriendApi implements BaseApi, IVOAcquire<RemoveCareFriendVO> {
    /**
     * Public key name for the target user. The class relies on the caller to place it in the map,
     * because acquireVO passes the map on without touching it.
     */
    public static final String targetUidKey = "targetUid";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.removeCare";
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
    public RemoveCareFriendVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(RemoveCareFriendVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
