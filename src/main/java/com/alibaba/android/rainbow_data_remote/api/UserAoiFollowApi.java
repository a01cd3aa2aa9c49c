/*
 * Describes the follow call under userAoi. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO sends this object and the data and listener maps
 * through ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse builds a
 * UserAoiFollowVO from the result.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserAoiFollowApi implements BaseApi , IVOAcquire<UserAoiFollowVO>   {




    /**
     * This key is not read inside the class. UserAoiCancelFollowApi, UserAoiFollowAoiApi and
     * UserAoiHasFollowApi declare the same string.
     */
    public static final String AOI_ID = "aoiId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserAoiFollowVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(UserAoiFollowVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.userAoi.follow";
    }
}
