/*
 * Asks the server for the user's IMPaaS ID: acquireVO forwards this descriptor with the caller's
 * parameter and header maps to ApiRequestUtils.apiRequestSync and converts the response into an
 * IMPaaSGetIDVO. All other methods return fixed values, which leaves the class stateless.
 */
package com.alibaba.android.rainbow_data_remote.api.im;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSGetIDVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：获取用户的IMPaaS ID
 */
public class IMPaaSGetIDApi implements BaseApi, IVOAcquire<IMPaaSGetIDVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public IMPaaSGetIDVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        // The class literal tells BaseVO.createVOByMtopResponse which VO type to build from the
        // response.
        return BaseVO.createVOByMtopResponse(IMPaaSGetIDVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.ext.getUserImpaasId";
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
        // Of the three request flags, only this one is true.
        return true;
    }
}
