/*
 * Has the same shape as AddToBlackListApi, with @Override on each method, but reports the
 * insertShield API name. Its response is also parsed into AddToBlackListVO, so both calls yield
 * the same result type.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.AddToBlackListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AddToSheildListApi implements BaseApi, IVOAcquire<AddToBlackListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.insertShield";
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
     * The IVOAcquire type argument fixes the return type to AddToBlackListVO. Changing the result
     * type means changing that type argument and the class literal passed to
     * createVOByMtopResponse together.
     */
    @Override
    public AddToBlackListVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(AddToBlackListVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
