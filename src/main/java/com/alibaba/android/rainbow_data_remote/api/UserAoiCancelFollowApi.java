/*
 * Describes the cancelFollow call under userAoi. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO hands this object and both maps to
 * ApiRequestUtils.apiRequestSync, then builds a UserAoiCancelFollowVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiCancelFollowVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserAoiCancelFollowApi implements BaseApi , IVOAcquire<UserAoiCancelFollowVO> {





    /**
     * No method of this class reads this key, so changing it affects only code that refers to it.
     */
    public static final String AOI_ID = "aoiId";
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserAoiCancelFollowVO acquireVO(Map data, Map listener) {
        return BaseVO.createVOByMtopResponse(UserAoiCancelFollowVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.community.userAoi.cancelFollow";
    }
}
