/*
 * Sends one POST call to the score endpoint named below and maps the reply onto a
 * RefreshPostScoreVO. It carries the same three key constants as ScoreSeeByPageApi, but targets a
 * different endpoint and yields a different result type, so the two are not interchangeable.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.RefreshPostScoreVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RefreshPostScoreApi implements BaseApi,IVOAcquire<RefreshPostScoreVO>{

    /**
     * Key names for the body map: a limit, a modification time and a post id. acquireVO adds none
     * of them; the caller must put them in.
     */
    public static final String limitKey = "limit";
    public static final String gmtModifiedKey = "gmtModified";
    public static final String postIdKey = "postId";


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postscore.getScoreWithCountByPage";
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
     * The request runs before parsing, and BaseVO chooses the result type from the class literal
     * passed here.
     */
    @Override
    public RefreshPostScoreVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(RefreshPostScoreVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
