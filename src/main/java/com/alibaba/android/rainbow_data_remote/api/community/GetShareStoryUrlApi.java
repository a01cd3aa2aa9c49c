/*
 * Declares the call mtop.lw.rainbow.community.share.shareStory, version 1.0, sent by POST with a
 * token, and turns its response into a GetShareStoryUrlVO; the request takes a single id key.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.GetShareStoryUrlVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetShareStoryUrlApi implements BaseApi, IVOAcquire<GetShareStoryUrlVO> {

    /**
     * 参数
     */
    public static final String idParam = "id";

    @Override
    public String API_NAME() {
        // Unlike the mtop.lanlan calls beside it, this name sits under mtop.lw.rainbow, so the
        // prefix must be kept exactly as written.
        return "mtop.lw.rainbow.community.share.shareStory";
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
    public GetShareStoryUrlVO acquireVO(Map pathMap, Map queryMap) {
        // The request helper gets this descriptor and both maps; the response is then mapped onto
        // GetShareStoryUrlVO, matching the class's type argument.
        return BaseVO.createVOByMtopResponse(
                GetShareStoryUrlVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
