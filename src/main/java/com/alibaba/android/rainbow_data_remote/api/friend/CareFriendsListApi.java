/*
 * Describes and runs one POST request under a listAllCares name and returns the parsed
 * CareFriendsListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.CareFriendsListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Implements BaseApi for the request settings and IVOAcquire for acquireVO. It declares no fields,
 * so one instance can serve any number of calls. Unlike FansListApi, it defines no cursor key.
 */
public class CareFriendsListApi implements BaseApi, IVOAcquire<CareFriendsListVO> {
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.myFriend.listAllCares";
    }

    public String VERSION() {
        return "1.0";
    }

    public boolean NEED_ECODE() {
        return false;
    }

    public boolean NEED_SESSION() {
        return false;
    }

    public boolean NEED_TOKEN() {
        return true;
    }

    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public CareFriendsListVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(CareFriendsListVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
