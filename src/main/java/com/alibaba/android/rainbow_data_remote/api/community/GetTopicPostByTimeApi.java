/*
 * Declares the call mtop.lanlan.community.topic.getFeedsByTimeDesc, version 1.0, POST with a
 * token, and converts its response into a GetPostListVO using the topicId, gmtCreate and limit
 * keys.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTopicPostByTimeApi implements BaseApi, IVOAcquire<GetPostListVO> {

    /**
     * 参数
     */
    public static final String topicIdParam = "topicId";
    /**
     * gmtCreate is the time key here; the POI and user post calls use createTime instead.
     */
    public static final String gmtCreateParam = "gmtCreate";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.topic.getFeedsByTimeDesc";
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
    public GetPostListVO acquireVO(Map pathMap, Map queryMap) {
        // This class adds no keys and sets no defaults; the maps reach the request helper exactly
        // as the caller built them.
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
