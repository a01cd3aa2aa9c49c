/*
 * Sets up mtop.lw.rainbow.im.tribe.joinTribe at version 1.0 over POST. acquireVO passes this
 * object, param and ext to ApiRequestUtils.apiRequestSync and returns the JoinTribeVO that
 * BaseVO.createVOByMtopResponse builds from the result.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.JoinTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class JoinTribeApi implements BaseApi, IVOAcquire<JoinTribeVO>{

    /**
     * Only one key is declared here, and this class never reads it. Anything else the caller
     * places in param is forwarded alongside it as is.
     */
    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.joinTribe";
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
    public JoinTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(JoinTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
