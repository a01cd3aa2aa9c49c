/*
 * Descriptor for the removeBlackList user setting call: version 1.0 over POST, with a token
 * required and ecode and session off.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveFromBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RemoveFromBlackListApi implements BaseApi, IVOAcquire<RemoveFromBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.removeBlackList";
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
     * No key constants are declared, so callers choose the entries of both maps. This method hands
     * them, with the descriptor, to ApiRequestUtils and wraps the return value in a
     * RemoveFromBlackListVO.
     */
    @Override
    public RemoveFromBlackListVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(RemoveFromBlackListVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
