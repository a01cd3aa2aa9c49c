/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * runs it and builds a RecentEmotionSetVO from the response. The class mirrors
 * RecentEmotionGetApi, changing only the VO type and the name API_NAME returns.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.RecentEmotionSetVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RecentEmotionSetApi implements BaseApi, IVOAcquire<RecentEmotionSetVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public RecentEmotionSetVO acquireVO(Map urlParams, Map postParams) {
        // The class literal passed first must match the generic parameter, here
        // RecentEmotionSetVO, so the method's declared return type holds.
        return BaseVO.createVOByMtopResponse(RecentEmotionSetVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.emoji.add";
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
