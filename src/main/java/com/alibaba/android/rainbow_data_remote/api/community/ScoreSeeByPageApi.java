/*
 * Describes one POST endpoint for scores and fetches its result as a ScoreSeeByPageVO. Token on,
 * session and ecode off, version 1.0. It has the same three keys as RefreshPostScoreApi but a
 * different endpoint name and result class. The class holds no instance state.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ScoreSeeByPageApi implements BaseApi,IVOAcquire<ScoreSeeByPageVO>{

    /**
     * Body-map key names for a limit, a modification time and a post id; nothing here inserts
     * them, so the caller's map carries them.
     */
    public static final String limitKey = "limit";
    public static final String gmtModifiedKey = "gmtModified";
    public static final String postIdKey = "postId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postscore.getScoreByPage";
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
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The overrides above reach the request because this object is the first argument to
     * apiRequestSync.
     */
    @Override
    public ScoreSeeByPageVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(ScoreSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
