/*
 * Declares a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * sends it and converts the response into a PostBrowseReportVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.PostBrowseReportVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostBrowseReportApi implements BaseApi, IVOAcquire {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * IVOAcquire is used here without a type argument, so the declared return type is BaseVO. A
     * caller that needs PostBrowseReportVO fields has to cast, and the compiler cannot check that
     * cast.
     */
    @Override
    public BaseVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(PostBrowseReportVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.statistics.user.report";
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
    public String VERSION() {
        return "1.0";
    }
}
