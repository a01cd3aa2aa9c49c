/*
 * Describes one mtop endpoint and fetches it as a QueryTopicVO. It defines no key constants, so
 * acquireVO forwards whatever body and header maps it is given, together with this object, whose
 * overrides set the name, version 1.0, POST and the flags.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.QueryTopicVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class QueryTopicApi implements BaseApi,IVOAcquire<QueryTopicVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.topic.queryShelved";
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

    /**
     * Java evaluates the request call first as an argument, and its response object is then mapped
     * onto QueryTopicVO by BaseVO.
     */
    @Override
    public QueryTopicVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(QueryTopicVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
