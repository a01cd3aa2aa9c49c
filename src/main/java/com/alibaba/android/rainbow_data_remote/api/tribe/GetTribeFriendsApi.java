/*
 * Defines mtop.lw.rainbow.im.tribe.getTribeFriends at version 1.0 over POST, and acquireVO
 * performs the request. It forwards itself plus param and ext to ApiRequestUtils.apiRequestSync
 * and asks BaseVO.createVOByMtopResponse to build a GetTribeFriendsVO from what comes back.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.GetTribeFriendsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetTribeFriendsApi implements BaseApi, IVOAcquire<GetTribeFriendsVO> {

    public static final String TRIBE_ID = "tribeId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getTribeFriends";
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
    public GetTribeFriendsVO acquireVO(Map param, Map ext) {
        // The GetTribeFriendsVO.class argument selects the result type. It matches the IVOAcquire
        // type argument that fixes this method's return type.
        return BaseVO.createVOByMtopResponse(GetTribeFriendsVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
