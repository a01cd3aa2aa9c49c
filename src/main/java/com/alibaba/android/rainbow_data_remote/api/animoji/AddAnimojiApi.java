/*
 * Describes the remote call mtop.lw.rainbow.user.userPic.addAnimoji and runs it, turning the reply
 * into an AddAnimojiVO. acquireVO hands this object and the caller's two parameter maps to
 * ApiRequestUtils. The helper can then read the fixed name, version 1.0, POST method and flag
 * settings declared below.
 */
package com.alibaba.android.rainbow_data_remote.api.animoji;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.animoji.AddAnimojiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AddAnimojiApi implements BaseApi, IVOAcquire<AddAnimojiVO> {

    /**
     * Blocks on ApiRequestUtils.apiRequestSync, then hands the raw response and AddAnimojiVO.class
     * to BaseVO, which builds the returned object.
     */
    @Override
    public AddAnimojiVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(AddAnimojiVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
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
        return "mtop.lw.rainbow.user.userPic.addAnimoji";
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
