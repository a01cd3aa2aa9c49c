/*
 * Fetches the list of users recommended for a say-hello in one remote call: acquireVO hands this
 * descriptor and the caller's maps to ApiRequestUtils.apiRequestSync and builds a SayHelloListVO
 * from the MtopResponse. The other methods only return constants, so the class keeps no state.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.SayHelloListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：返回打招呼的推荐用户
 */
public class SayHelloListApi implements BaseApi, IVOAcquire<SayHelloListVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SayHelloListVO acquireVO(Map paramMap, Map headerMap) {
        // Both maps go through unchanged, and this class adds no parameters, so the request
        // carries only what the caller put in them.
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(SayHelloListVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.getSayHelloVoList";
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
}
