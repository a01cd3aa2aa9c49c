/*
 * Performs one synchronous remote call and returns its result as a GetPostAoiResultVO: acquireVO
 * passes this descriptor and both parameter maps to ApiRequestUtils.apiRequestSync, then converts
 * the MtopResponse through BaseVO.createVOByMtopResponse. The other overrides supply fixed request
 * settings: the API name, version "1.0", the POST method, and flags under which a token is
 * required but no ecode or session.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.GetPostAoiResultVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class GetPostAoiResultApi implements BaseApi, IVOAcquire<GetPostAoiResultVO>{

    public final static String MODIFIED_TIME = "modifiedTime";
    public final static String LIMIT = "limit";
    public final static String SENDER_ID = "senderId";


    /**
     * No null or error check happens here, so whatever createVOByMtopResponse does with a failed
     * response is what the caller gets.
     */
    @Override
    public GetPostAoiResultVO acquireVO(Map paramMap, Map paramHashMap) {
        // The response from ApiRequestUtils is converted straight into a GetPostAoiResultVO.
        MtopResponse resultMap = ApiRequestUtils.apiRequestSync(this, paramMap, paramHashMap);
        return BaseVO.createVOByMtopResponse(GetPostAoiResultVO.class, resultMap);
    }
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userpoststatistics.userPostStatisticsTime";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
     * This is the only one of the three flags set to true.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }
}
