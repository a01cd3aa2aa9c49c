/*
 * Describes a POST MTOP call, version 1.0, with token, ecode and session all off, and wraps its
 * response as LogRecordVO. acquireVO passes the descriptor and both maps to the request helper, so
 * these false flags go with every record sent this way.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.LogRecordVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ExceptionLogRecordApi implements BaseApi, IVOAcquire<LogRecordVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.log.exceptionlog.record";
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
     * Returns false, unlike AoiRegeoApi and most token-requiring siblings such as GetAoiByIdApi.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public LogRecordVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(LogRecordVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
