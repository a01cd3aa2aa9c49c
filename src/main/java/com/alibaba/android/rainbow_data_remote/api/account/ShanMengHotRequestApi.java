/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.im.shanmeng.hot, flagged to need a
 * token but no session or ecode, and executes it in acquireVO. That method passes this object and
 * the caller's maps to ApiRequestUtils.apiRequestSync and returns the ShanMengHotRequestVO that
 * BaseVO.createVOByMtopResponse builds from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengHotRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ShanMengHotRequestApi implements BaseApi, IVOAcquire<ShanMengHotRequestVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.shanmeng.hot";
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
     * The raw Map types check no contents; both maps are handed on exactly as received, and the
     * result class is fixed by the ShanMengHotRequestVO literal.
     */
    @Override
    public ShanMengHotRequestVO acquireVO(Map stringStringMap, Map stringMapMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, stringStringMap, stringMapMap);
        return BaseVO.createVOByMtopResponse(ShanMengHotRequestVO.class, response);
    }
}
