/*
 * Describes the remote query for a user's profile and runs it. acquireVO sends this POST
 * descriptor, which needs a token, together with params and headers through
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then turns the response into a
 * GetUserProfileVO.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.profile.GetUserProfileVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 查询用户信息
 */
public class GetUserProfileApi implements BaseApi, IVOAcquire<GetUserProfileVO> {

    /**
     * acquireVO adds no entries of its own. The uid is sent only if the caller puts it into params
     * under this key.
     */
    public static final String uidKey = "uid";//用户id


    @Override
    public mtopsdk.mtop.domain.MethodEnum METHOD() {
        return mtopsdk.mtop.domain.MethodEnum.POST;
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
    public String API_NAME() {
        return "mtop.lw.rainbow.user.profile.get";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public GetUserProfileVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(GetUserProfileVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
