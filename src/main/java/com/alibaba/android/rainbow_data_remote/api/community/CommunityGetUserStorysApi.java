/*
 * Describes the mtop.lanlan.community.userstory.queryList endpoint by overriding only the token
 * flag and the API name, and fetches its reply as a NoDataVO. acquireVO sends this descriptor with
 * the params and headers maps through ApiRequestUtils.apiRequestSync and converts the response
 * with BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 获取动态故事
 * <p>
 * METHOD, NEED_ECODE, NEED_SESSION and VERSION use the defaults of {@link BaseApi}.
 */
public class CommunityGetUserStorysApi implements BaseApi,IVOAcquire<NoDataVO>{
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userstory.queryList";
    }

    @Override
    public NoDataVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
