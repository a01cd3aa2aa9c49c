/*
 * Wraps mtop.lw.rainbow.community.aoiStarFace.get, a POST call at version 1.0 that needs a token
 * but neither ecode nor session. acquireVO sends this object with the caller's data and header
 * maps through ApiRequestUtils.apiRequestSync and converts the returned response into a
 * CommunityStarWallVO with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityStarWallVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityStarWallApi implements BaseApi, IVOAcquire<CommunityStarWallVO> {

    /**
     * Parameter key for the area id; dataMap is forwarded unchanged, so the value must already be
     * in it under this key.
     */
    public static final String aoiId = "aoiId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiStarFace.get";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * No parameters are checked or filled in here; whatever the caller puts in the two maps is
     * what is sent.
     */
    @Override
    public CommunityStarWallVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(CommunityStarWallVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
