/*
 * Same shape as CommunityScoreDeleteApi, but it calls mtop.lanlan.community.postscore.addScore and
 * builds a CommunityScoreSendVO. Request name, POST, version 1.0 and the flag values come from the
 * getters. acquireVO sends this object with the caller's maps through
 * ApiRequestUtils.apiRequestSync and converts the response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityScoreSendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityScoreSendApi implements BaseApi, IVOAcquire<CommunityScoreSendVO> {

    /**
     * Key under which the caller puts the post id in dataMap; the class adds nothing to the map
     * itself.
     */
    public static final String postId = "postId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postscore.addScore";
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
     * Result comes straight from the synchronous request, so the caller waits for the whole round
     * trip and gets back the typed VO.
     */
    @Override
    public CommunityScoreSendVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(CommunityScoreSendVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
