/*
 * Sends score to a referenced item by POST to personScore.send and returns the reply as
 * PersonalScoreSendVO. The call needs a token but no session. acquireVO is the only method with
 * behaviour: it passes the class, the params map and the extra map to apiRequestSync and builds
 * the VO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.PersonalScoreSendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 发送侃币
 */
public class PersonalScoreSendApi implements BaseApi, IVOAcquire<PersonalScoreSendVO> {

    /**
     * scoreType and referId are the only request keys declared here, so any other keys must come
     * from the caller.
     */
    public static final String SCORE_TYPE = "scoreType";
    public static final String REFER_ID = "referId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PersonalScoreSendVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(PersonalScoreSendVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.personScore.send";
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
