/*
 * Describes the version 1.0 POST mtop call mtop.lw.rainbow.im.shanmeng.search, flagged to need a
 * token but no session or ecode, and executes it in acquireVO. The KEYWORD constant is the only
 * extra member; acquireVO forwards the caller's maps to ApiRequestUtils.apiRequestSync and
 * converts the reply with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.ShanMengSearchRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

public class ShanMengSearchRequestApi implements BaseApi, IVOAcquire<ShanMengSearchRequestVO> {
    /**
     * Holds the string "keyword"; acquireVO never inserts it, so any value under this key must
     * already be in the first map the caller passes.
     */
    public static final String KEYWORD = "keyword";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.shanmeng.search";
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
     * Both maps go on unchanged, and the returned MtopResponse becomes a ShanMengSearchRequestVO
     * chosen by the class literal.
     */
    @Override
    public ShanMengSearchRequestVO acquireVO(Map stringStringMap, Map stringMapMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, stringStringMap, stringMapMap);
        return BaseVO.createVOByMtopResponse(ShanMengSearchRequestVO.class, response);
    }
}
