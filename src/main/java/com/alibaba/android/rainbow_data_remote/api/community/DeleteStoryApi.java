/*
 * Wraps mtop.lanlan.community.userstory.remove with a token and maps the reply to a BoolDataVO.
 * Only the name, token flag and acquireVO are overridden, so request method, version and other
 * flags are whatever BaseApi supplies.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class DeleteStoryApi implements BaseApi, IVOAcquire<BoolDataVO> {



    /**
     * Passes this object and both maps to apiRequestSync, then builds a BoolDataVO from the
     * returned response.
     */
    @Override
    public BoolDataVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class,ApiRequestUtils.apiRequestSync(this,dataMap,headerMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userstory.remove";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }
}
