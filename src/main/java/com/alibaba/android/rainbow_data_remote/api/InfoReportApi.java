/*
 * Describes a token-requiring POST MTOP call, version 1.0, and wraps its reply as BoolDataVO.
 * acquireVO hands this descriptor together with params and extra to the request helper, then
 * passes the response and BoolDataVO.class to BaseVO to build the result.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InfoReportApi implements BaseApi, IVOAcquire<BoolDataVO> {


    @Override
    public String API_NAME() {
        return "mtop.lanlan.statistics.info.report";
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

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * No parameter keys are declared, so the caller decides what params holds.
     */
    @Override
    public BoolDataVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
