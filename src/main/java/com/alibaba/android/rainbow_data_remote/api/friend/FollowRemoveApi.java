/*
 * Runs one request under a removeFollow name and returns the response as a NoDataVO. Only the name
 * and the token flag are declared here.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * The class is concrete but does not declare VERSION, METHOD or the other flags. Those values
 * therefore come from default methods in the interfaces it implements.
 */
public class FollowRemoveApi implements BaseApi, IVOAcquire<NoDataVO>  {
    public String API_NAME() {
        return  "mtop.lw.rainbow.friend.removeFollow";
    }
    public boolean NEED_TOKEN() {
        return  true;
    }

    @Override
    public NoDataVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
