/*
 * Declares the call mtop.lanlan.community.topic.getFeedsByRankDesc, version 1.0, POST with a
 * token, returning a GetPostListVO; it shares the topicId and limit keys with
 * GetTopicPostByTimeApi but takes rank where that class takes gmtCreate.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTopicPostByRankApi implements BaseApi,IVOAcquire<GetPostListVO>{

    /**
     * 参数
     */
    public static final String topicIdParam = "topicId";
    public static final String rankParam = "rank";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.topic.getFeedsByRankDesc";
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
        // A token is required while session and ecode are not, as in each call shown in this
        // package.
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetPostListVO acquireVO(Map pathMap, Map queryMap) {
        // Both maps are passed through untouched; this class adds no keys of its own.
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }
}
