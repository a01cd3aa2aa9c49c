/*
 * Descriptor for the friend relation lookup. It fixes the name, version 1.0, POST, a required
 * token, and ecode and session off; acquireVO sends the caller's maps with this descriptor via
 * ApiRequestUtils and converts the result into FriendRelationshipRequestVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendRelationshipRequestApi implements BaseApi, IVOAcquire<FriendRelationshipRequestVO> {
    /**
     * This class never reads or converts map entries, so the form of the value stored under this
     * plural key is left entirely to the caller.
     */
    public static final String targetUidsKey = "targetUids";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.relation.get";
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
    public FriendRelationshipRequestVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendRelationshipRequestVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
