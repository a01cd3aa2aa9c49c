/*
 * Describes the hasFollow call under userAoi. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO passes this object and the data and listener maps
 * to ApiRequestUtils.apiRequestSync and turns the response into a UserAoiHasFollowVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiHasFollowVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserAoiHasFollowApi implements BaseApi , IVOAcquire<UserAoiHasFollowVO> {




    /**
     * No method in this class reads this key; it matters only to code that refers to it.
     */
    public static final String AOI_ID = "aoiId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserAoiHasFollowVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(UserAoiHasFollowVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.community.userAoi.hasFollow";
    }
}
