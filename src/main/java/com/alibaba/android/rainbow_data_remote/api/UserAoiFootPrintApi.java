/*
 * Describes the userAoiFootPrint call. Its settings are fixed: POST, version 1.0, token required,
 * and no ecode or session. acquireVO runs the request through ApiRequestUtils.apiRequestSync with
 * this object and both maps, then builds a UserAoiVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.UserAoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserAoiFootPrintApi implements BaseApi , IVOAcquire<UserAoiVO> {



    /**
     * This class reads none of TIMESTAMP, CURSOR or PAGE_SIZE. UserFollowedAoiApi declares the
     * same three strings and also returns UserAoiVO, so the two calls share one result type.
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
        return   BaseVO.createVOByMtopResponse(UserAoiVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
        return "mtop.lw.rainbow.community.userAoi.userAoiFootPrint";
    }
}
