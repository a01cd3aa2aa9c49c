/*
 * Descriptor for the insertSayHello call. It has constant getters for the name, version 1.0, POST,
 * a required token and no ecode or session, plus an acquireVO that sends the caller's maps with
 * this descriptor via ApiRequestUtils.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.InsertSayHelloVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InsetSayHelloApi implements BaseApi, IVOAcquire<InsertSayHelloVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.insertSayHello";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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
        return true;
    }

    /**
     * No key constants are declared here, so callers choose the map entries themselves; the reply
     * is built as an InsertSayHelloVO.
     */
    @Override
    public InsertSayHelloVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(InsertSayHelloVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
