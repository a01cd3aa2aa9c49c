/*
 * Declares the call mtop.lanlan.community.post.queryLiveState, version 1.0, POST with a token, and
 * converts its response into a PostIsNewLiveVO; requests use poiId, aoiId and loc keys.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostIsNewLiveVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostIsNewLiveApi implements BaseApi, IVOAcquire<PostIsNewLiveVO> {

    /**
     * 参数
     */
    public static final String poiIdParam = "poiId";
    public static final String aoiIdParam = "aoiId";
    /**
     * loc is one key, as in GetSingleFeedsApi, rather than the lat and lng pair of the header
     * calls.
     */
    public static final String locParam = "loc";

    @Override
    public String API_NAME() {
        // The endpoint is queryLiveState even though the class name differs; API_NAME is what
        // selects the call.
        return "mtop.lanlan.community.post.queryLiveState";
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
    public PostIsNewLiveVO acquireVO(Map pathMap, Map queryMap) {
        return BaseVO.createVOByMtopResponse(
                PostIsNewLiveVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
