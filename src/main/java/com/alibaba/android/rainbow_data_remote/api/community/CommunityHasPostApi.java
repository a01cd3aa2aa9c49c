/*
 * Describes the POST endpoint mtop.lanlan.community.userpost.haspost, version 1.0, and fetches its
 * reply as a CommunityHasPostVO. It needs a token but no ecode or session. acquireVO passes this
 * descriptor and both caller maps to ApiRequestUtils.apiRequestSync, then BaseVO builds the VO
 * from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityHasPostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Unlike its neighbours, it declares no key constants, so whatever params the caller supplies are
 * forwarded exactly as given.
 */
public class CommunityHasPostApi implements BaseApi, IVOAcquire<CommunityHasPostVO> {

    @Override
    public boolean NEED_TOKEN() {
        return true;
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userpost.haspost";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityHasPostVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityHasPostVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
