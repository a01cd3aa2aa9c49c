/*
 * Describes the remote call mtop.lw.rainbow.user.userPic.getAnimoji and runs it, returning the
 * reply as a GetAnimojiVO. Its settings match the add call beside it: version 1.0, POST, token
 * required, no session or ecode. Only the name and result class differ, and each class holds its
 * own copy, so editing one leaves the other unchanged.
 */
package com.alibaba.android.rainbow_data_remote.api.animoji;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.animoji.GetAnimojiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetAnimojiApi implements BaseApi, IVOAcquire<GetAnimojiVO> {

    /**
     * Both maps go straight to ApiRequestUtils, unchanged, with this object passed as the request
     * descriptor.
     */
    @Override
    public GetAnimojiVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(GetAnimojiVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPic.getAnimoji";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }
}
