/*
 * Defines the label-delete call for the request helpers and performs it. Its getters give the
 * name, version "1.0" and POST, and require a token with ecode and session turned off. acquireVO
 * forwards the caller's params and headers and builds a CommunityLabelDeleteVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.community.comment;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityLabelDeleteVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 删除标签
 */
public class CommunityLabelDeleteApi implements BaseApi, IVOAcquire<CommunityLabelDeleteVO> {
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
    public CommunityLabelDeleteVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(CommunityLabelDeleteVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.delete";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    /**
     * Key names for paramsMap entries; this class only declares them.
     */
    public static final String REFER_ID = "referId";
    public static final String REFER_TYPE = "referType";
    public static final String CONTENT = "content";
}
