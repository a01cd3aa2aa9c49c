/*
 * Descriptor for listing friend requests. Its getters pin the name, version 1.0, POST, a required
 * token and no ecode or session, and acquireVO combines this descriptor with the caller's maps
 * through ApiRequestUtils and reads the reply as a FriendRequestListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendRequestListApi implements BaseApi, IVOAcquire<FriendRequestListVO> {
    /**
     * The cursor and page size key names are public for callers that fill the request map; this
     * class sets no default for either.
     */
    public static final String cursorKey = "cursor";
    public static final String pageSizeKey = "pageSize";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.request.list";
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
    public FriendRequestListVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FriendRequestListVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
