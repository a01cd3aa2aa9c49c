/*
 * Describes the queryUserSelectPostTag call. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO runs the request through
 * ApiRequestUtils.apiRequestSync with this object and both maps, then builds a GetUserLabelVO from
 * the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.GetUserLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetUserLabelApi implements BaseApi , IVOAcquire<GetUserLabelVO>{


    /**
     * This class does not read the key. AddUserLabelApi declares the same FAV string.
     */
    public static final String FAV = "fav";

    /**
     * This is an int, unlike the string keys, and no method here reads it.
     */
    public static final int FAV_TYPE = 1;



    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetUserLabelVO acquireVO(Map data, Map listener) {
        return   BaseVO.createVOByMtopResponse(GetUserLabelVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));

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
        // Like AddUserLabelApi, this name is under mtop.lanlan.
        return "mtop.lanlan.community.userfavposttag.queryUserSelectPostTag";
    }


}
