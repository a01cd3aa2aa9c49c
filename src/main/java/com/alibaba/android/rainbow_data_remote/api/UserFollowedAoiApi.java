/*
 * Describes the userFollowedAoi call. Its settings are fixed: POST, version 1.0, token required,
 * and no ecode or session. acquireVO sends this object and both maps through
 * ApiRequestUtils.apiRequestSync, and BaseVO.createVOByMtopResponse turns the result into a
 * UserAoiVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserFollowedAoiApi implements BaseApi , IVOAcquire<UserAoiVO> {





    /**
     * This class reads none of TIMESTAMP, CURSOR or PAGE_SIZE. UserAoiFootPrintApi holds the same
     * three strings and the same result type.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String CURSOR = "cursor";
    public static final String PAGE_SIZE = "pageSize";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserAoiVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(UserAoiVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.community.userAoi.userFollowedAoi";
    }
}
