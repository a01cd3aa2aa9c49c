/*
 * Descriptor for a remote listing call. The getters report the name, version 1.0, POST and the
 * request flags, and acquireVO sends the caller's maps with this descriptor through
 * ApiRequestUtils, then builds a FansListVO from what comes back.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FansListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FollowsListApi implements BaseApi, IVOAcquire<FansListVO> {
    /**
     * Public so that code outside this class, when it fills the request map, can use the same
     * spelling of the cursor key.
     */
    public static final String cursorKey = "cursor";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.listFollowUser";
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
    public FansListVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(FansListVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
