/*
 * Describes and runs one POST request under a listFans name and returns the parsed FansListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.FansListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FansListApi implements BaseApi, IVOAcquire<FansListVO> {
    public String API_NAME() {
        return "mtop.lw.rainbow.friend.listFans";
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

    /**
     * "cursor" is the only key constant in this class. acquireVO forwards whatever is stored under
     * it without checking, so a null or absent cursor reaches apiRequestSync unchanged.
     */
    public final static String CURSOR = "cursor";

    @Override
    public FansListVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(FansListVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
