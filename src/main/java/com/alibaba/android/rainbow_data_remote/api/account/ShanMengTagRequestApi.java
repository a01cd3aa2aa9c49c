/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.im.shanmeng.tags, flagged to need a
 * token but no session or ecode, and executes it in acquireVO. That method passes this object with
 * the caller's two maps to ApiRequestUtils.apiRequestSync and returns the ShanMengTagRequestVO
 * built from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengTagRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ShanMengTagRequestApi implements BaseApi, IVOAcquire<ShanMengTagRequestVO> {
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.shanmeng.tags";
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
     * The maps are forwarded as received; BaseVO.createVOByMtopResponse picks the result type from
     * the ShanMengTagRequestVO class literal.
     */
    @Override
    public ShanMengTagRequestVO acquireVO(Map stringStringMap, Map stringMapMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, stringStringMap, stringMapMap);
        return BaseVO.createVOByMtopResponse(ShanMengTagRequestVO.class, response);
    }
}
