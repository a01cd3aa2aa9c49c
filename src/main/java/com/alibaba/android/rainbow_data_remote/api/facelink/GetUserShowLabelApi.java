/*
 * Fetches the list of labels to show and turns the reply into GetUserShowLabelVO. Every override
 * except acquireVO returns a constant, and acquireVO does the work by passing the class itself and
 * both maps to the request helper.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.GetUserShowLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取标签展示列表
 */
public class GetUserShowLabelApi implements BaseApi, IVOAcquire<GetUserShowLabelVO> {


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetUserShowLabelVO acquireVO(Map params, Map extParams) {
        // The response from ApiRequestUtils.apiRequestSync goes straight into
        // BaseVO.createVOByMtopResponse with GetUserShowLabelVO.class, so the result type is fixed
        // here and callers never handle the raw response.
        return BaseVO.createVOByMtopResponse(GetUserShowLabelVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.getLabelShows";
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
        // A token is required while the session and ecode flags are off, the same flag set used by
        // sibling classes such as HotLabelApi.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }
}
