/*
 * Wraps mtop.lw.rainbow.user.userPic.deleteAnimoji as a POST at version 1.0 with a token and no
 * ecode or session. It declares no parameter keys, so the request carries only what the caller
 * puts in dataMap. acquireVO sends it through ApiRequestUtils.apiRequestSync and builds a NoDataVO
 * from the response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class DeleteAnimojiApi implements BaseApi, IVOAcquire<NoDataVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPic.deleteAnimoji";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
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
     * The result type is NoDataVO, so callers get back only what that VO holds about the reply and
     * no payload of its own.
     */
    @Override
    public NoDataVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
