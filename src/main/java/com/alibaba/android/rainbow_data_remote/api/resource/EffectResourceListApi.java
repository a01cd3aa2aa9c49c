/*
 * Fetches effect resources as an EffectResourceVO. acquireVO passes this object, with the caller's
 * headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lw.rainbow.resource.list" at version 1.0, with only the token flag set.
 * BaseVO.createVOByMtopResponse then turns the response into the target class.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.EffectResourceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class EffectResourceListApi implements BaseApi, IVOAcquire<EffectResourceVO> {
    /**
     * Not referenced within this class; acquireVO neither adds nor checks a categoryId entry in
     * the data map it forwards.
     */
    public static final String KEY_CATEGORY_ID = "categoryId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public EffectResourceVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(EffectResourceVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.list";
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

}
