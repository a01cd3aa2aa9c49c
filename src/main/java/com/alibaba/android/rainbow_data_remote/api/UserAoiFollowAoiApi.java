/*
 * Describes the followAoi call under userAoi. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO runs the request through
 * ApiRequestUtils.apiRequestSync with this object and both maps, then turns the response into a
 * UserAoiFollowAoiVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiFollowAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserAoiFollowAoiApi implements BaseApi , IVOAcquire<UserAoiFollowAoiVO> {




    /**
     * No method here reads this key or AOI_NAME; they matter only to code that refers to them.
     */
    public static final String AOI_ID = "aoiId";
    public static final String AOI_NAME = "aoiName";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserAoiFollowAoiVO acquireVO(Map data, Map listener) {
        return BaseVO.createVOByMtopResponse(UserAoiFollowAoiVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        // This is the only flag here set to true; the class supplies the value, and its effect
        // depends on whatever reads it.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.userAoi.followAoi";
    }
}
