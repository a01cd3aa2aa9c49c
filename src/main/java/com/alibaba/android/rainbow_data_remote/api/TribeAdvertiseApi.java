/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * passes this instance and both maps to ApiRequestUtils.apiRequestSync and builds a
 * TribeAdvertiseVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.TribeAdvertiseVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class TribeAdvertiseApi implements BaseApi, IVOAcquire<TribeAdvertiseVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public TribeAdvertiseVO acquireVO(Map urlParams, Map postParams) {
        // The class literal must stay TribeAdvertiseVO to match the generic parameter, which fixes
        // the declared return type.
        return BaseVO.createVOByMtopResponse(TribeAdvertiseVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.getAdvertise";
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
