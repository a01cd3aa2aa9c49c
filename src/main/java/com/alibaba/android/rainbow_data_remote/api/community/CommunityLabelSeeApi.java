/*
 * Describes the POST endpoint mtop.lw.rainbow.community.label.see, version 1.0, and fetches its
 * reply as a CommunityLabelSeeVO. It needs a token but no ecode or session. acquireVO hands this
 * descriptor with the params and buttons maps to ApiRequestUtils.apiRequestSync and builds the VO
 * through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelSeeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityLabelSeeApi implements BaseApi, IVOAcquire<CommunityLabelSeeVO> {
    /**
     * referId and referType are the only declared keys, and their values equal their names.
     * Nothing in this class requires both keys or limits the referType values.
     */
    public static final String referId = "referId";
    public static final String referType = "referType";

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
        return "mtop.lw.rainbow.community.label.see";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityLabelSeeVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityLabelSeeVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
