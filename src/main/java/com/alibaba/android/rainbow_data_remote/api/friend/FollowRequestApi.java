/*
 * Describes one remote call whose response carries no payload of interest and is turned into a
 * NoDataVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * Only the name and the token flag are overridden, so version, method and the other flags come
 * from the defaults that BaseApi provides.
 */
public class FollowRequestApi implements BaseApi, IVOAcquire<NoDataVO> {


    @Override
    public NoDataVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.requestFollow";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }
}
