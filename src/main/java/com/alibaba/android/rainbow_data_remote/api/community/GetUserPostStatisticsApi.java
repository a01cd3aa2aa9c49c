/*
 * Declares the call mtop.lanlan.community.tabs.getUserPostStatistics, version 1.0, POST with a
 * token, and converts its response into a GetUserPostStatisticsVO from the userhome model package;
 * uid is the only request key.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetUserPostStatisticsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetUserPostStatisticsApi implements BaseApi, IVOAcquire<GetUserPostStatisticsVO> {

    /**
     * 参数
     */
    public static final String uidParam = "uid";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.tabs.getUserPostStatistics";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
        // Even this single-key lookup asks for a token; ecode and session stay off.
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetUserPostStatisticsVO acquireVO(Map pathMap, Map queryMap) {
        // This class keeps no state, so each acquireVO call runs the helper afresh with the maps
        // given.
        return BaseVO.createVOByMtopResponse(
                GetUserPostStatisticsVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
