/*
 * Wraps mtop.lanlan.bops.operation.getPostScore, whose name lies outside the community postscore
 * group used by the add and remove score calls. It is a POST at version 1.0 with a token and no
 * ecode or session. acquireVO sends this object with the caller's maps through
 * ApiRequestUtils.apiRequestSync and builds a ChattingPostScoreVO with
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.ChattingPostScoreVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetChattingPostScoreApi implements BaseApi, IVOAcquire<ChattingPostScoreVO> {

    /**
     * Key for the post id; acquireVO forwards dataMap as given, so the value must already be in
     * it.
     */
    public static final String postId = "postId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.bops.operation.getPostScore";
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
     * The method returns only after the request has returned; the maps pass through without
     * checks.
     */
    @Override
    public ChattingPostScoreVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(ChattingPostScoreVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }

}
