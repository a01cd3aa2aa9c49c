/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * sends it and turns the response into a RecentEmotionGetVO. RecentEmotionSetApi has the same form
 * and differs only in its VO type and API name.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.RecentEmotionGetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RecentEmotionGetApi implements BaseApi, IVOAcquire<RecentEmotionGetVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public RecentEmotionGetVO acquireVO(Map urlParams, Map postParams) {
        // Both maps and this instance go to ApiRequestUtils.apiRequestSync, and the response it
        // returns is handed to createVOByMtopResponse with RecentEmotionGetVO as the target class.
        return BaseVO.createVOByMtopResponse(RecentEmotionGetVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.emoji.get";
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


}
