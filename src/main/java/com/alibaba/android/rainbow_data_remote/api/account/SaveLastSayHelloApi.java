/*
 * Describes the mtop.lw.rainbow.friend.saveLastAnimoji call, version 1.0 over POST, and returns a
 * SaveLastSayHelloVO. Callers fill params with fromId, toId and animojiType under the keys
 * declared here, and acquireVO passes this descriptor and both maps to ApiRequestUtils before
 * BaseVO converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.SaveLastSayHelloVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SaveLastSayHelloApi implements BaseApi, IVOAcquire<SaveLastSayHelloVO> {

    /**
     * Sender and receiver id keys; together with animojiTypeKey they make up every params key this
     * class declares.
     */
    public static final String fromIdKey = "fromId";
    public static final String toIdKey = "toId";
    public static final String animojiTypeKey = "animojiType";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
        // NEED_TOKEN is true, while NEED_SESSION and NEED_ECODE stay false.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.saveLastAnimoji";
    }

    @Override
    public SaveLastSayHelloVO acquireVO(Map params, Map extraParams) {
        // Result conversion is the same as in every class here: BaseVO builds the declared VO
        // class from the response.
        return BaseVO.createVOByMtopResponse(SaveLastSayHelloVO.class,ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
