/*
 * Describes a token-requiring POST MTOP call, version 1.0, producing UserHomePageVO just as
 * HomePageOtherHomePageApi does. The two differ only in API name and in that class's uid key, so a
 * caller can treat either result the same way.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class HomePageSelfHomePageApi implements BaseApi, IVOAcquire<UserHomePageVO> {


    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.homepage.selfHomePage";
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
     * No key is declared here, so this class requires no particular entry in the params map.
     */
    @Override
    public UserHomePageVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(UserHomePageVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
