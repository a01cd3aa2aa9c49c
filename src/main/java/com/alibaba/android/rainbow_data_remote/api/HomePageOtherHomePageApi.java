/*
 * Describes a token-requiring POST MTOP call, version 1.0, producing UserHomePageVO, the same type
 * HomePageSelfHomePageApi returns. Of the two, only this one declares a uid key, and acquireVO
 * still forwards params without checking for it.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class HomePageOtherHomePageApi implements BaseApi, IVOAcquire<UserHomePageVO> {

    /**
     * Not read in this class; it is exposed only for callers building the params map.
     */
    public static final String UID = "uid";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.homepage.otherHomePage";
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

    @Override
    public UserHomePageVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(UserHomePageVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
