/*
 * Describes the version 1.0 POST mtop call mtop.lanlan.user.limit.report, the one name here
 * outside the rainbow namespace, flagged to need a token but no session or ecode. acquireVO sends
 * it through ApiRequestUtils.apiRequestSync and has no dedicated result class, so it builds the
 * shared NoDataVO.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class UserLimitReportApi implements BaseApi, IVOAcquire<NoDataVO> {
    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.limit.report";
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
     * The result is whatever BaseVO.createVOByMtopResponse builds into a NoDataVO from the
     * returned MtopResponse; callers get no call-specific fields.
     */
    @Override
    public NoDataVO acquireVO(Map params, Map extParams) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, params, extParams);
        return BaseVO.createVOByMtopResponse(NoDataVO.class, response);
    }
}
