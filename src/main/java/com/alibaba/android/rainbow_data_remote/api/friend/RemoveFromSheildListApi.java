/*
 * Descriptor for the deleteShield user setting call, with version 1.0, POST, a required token, and
 * ecode and session off.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddToBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RemoveFromSheildListApi implements BaseApi, IVOAcquire<AddToBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.deleteShield";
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
     * The reply is built as an AddToBlackListVO, the same result type the class declares through
     * IVOAcquire; no map entries are added or checked before the request is sent.
     */
    @Override
    public AddToBlackListVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(AddToBlackListVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
