/*
 * Describes the userlog record call. Its settings are fixed: POST, version 1.0, token required,
 * and no ecode or session. acquireVO hands this object and the data and listener maps to
 * ApiRequestUtils.apiRequestSync and builds a UserLogRecordVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.UserLogRecordVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserLogRecordApi implements BaseApi , IVOAcquire<UserLogRecordVO> {



    /**
     * This key is not read by any method here, so its value matters only to code that refers to
     * it.
     */
    public static final String LOG_URL = "logUrl";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UserLogRecordVO acquireVO(Map data, Map listener) {
        return   BaseVO.createVOByMtopResponse(UserLogRecordVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.log.userlog.record";
    }
}
