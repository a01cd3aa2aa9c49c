/*
 * Describes a POST request at version 1.0 that needs neither token, session nor ecode. acquireVO
 * sends it and turns the response into a TestHelloworldVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.TestHelloworldVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class TestHelloworldApi implements BaseApi, IVOAcquire<TestHelloworldVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public TestHelloworldVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(TestHelloworldVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.test.helloworld";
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
        // Returns false, as RegProcessTrackApi does, while most other request classes here return
        // true.
        return false;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


}
