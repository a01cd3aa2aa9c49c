/*
 * Fetches effect resource categories as an EffectResourceCategoryVO. acquireVO passes this object,
 * with the caller's headers and data, to ApiRequestUtils.apiRequestSync. The object describes a
 * POST to "mtop.lw.rainbow.resource.category.list" at version 1.0, with only the token flag set.
 * BaseVO.createVOByMtopResponse then turns the response into the target class.
 */
package com.alibaba.android.rainbow_data_remote.api.resource;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.resource.EffectResourceCategoryVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class EffectResourceCategoryListApi implements BaseApi, IVOAcquire<EffectResourceCategoryVO> {
    /**
     * These public key names are not referenced within this class; acquireVO passes the data map
     * on without adding or checking parentId or type.
     */
    public static final String KEY_PARENT_ID = "parentId";
    public static final String KEY_TYPE = "type";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public EffectResourceCategoryVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(EffectResourceCategoryVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.category.list";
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
