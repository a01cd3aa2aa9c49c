/*
 * Declares the call mtop.lanlan.community.topic.queryDetail, version 1.0, POST with a token, and
 * converts its response into a TopicHeaderVO; the only request key is topicId.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.TopicHeaderVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTopicHeaderApi implements BaseApi, IVOAcquire<TopicHeaderVO> {

    /**
     * 参数
     */
    public static final String topicIdParam = "topicId";

    /**
     * API_NAME and VERSION together pick the remote endpoint, so changing either string points
     * this class at a different call.
     */
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.topic.queryDetail";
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

    @Override
    public TopicHeaderVO acquireVO(Map pathMap, Map queryMap) {
        // The response object from the request helper goes straight to
        // BaseVO.createVOByMtopResponse, which returns it as a TopicHeaderVO.
        return BaseVO.createVOByMtopResponse(
                TopicHeaderVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
