/*
 * Describes and runs one POST request under an insertBlackList name and returns an
 * AddToBlackListVO. Every descriptor method returns a constant, and each carries @Override.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddToBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AddToBlackListApi implements BaseApi, IVOAcquire<AddToBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.insertBlackList";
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The class defines no key constants, so the keys in params come entirely from the caller. The
     * response is parsed into AddToBlackListVO, the same type AddToSheildListApi returns.
     */
    @Override
    public AddToBlackListVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(AddToBlackListVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
