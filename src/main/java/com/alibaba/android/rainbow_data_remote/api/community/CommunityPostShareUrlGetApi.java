/*
 * Describes the POST endpoint mtop.lw.rainbow.community.share.shareLanLanPost, version 1.0, and
 * fetches its reply as a CommunityPostShareUrlVO. The flags ask for a token only. acquireVO routes
 * this descriptor and the caller's maps through ApiRequestUtils.apiRequestSync and converts the
 * response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostShareUrlVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityPostShareUrlGetApi implements BaseApi, IVOAcquire<CommunityPostShareUrlVO> {
    /**
     * The constant is named postId but its value is id. A map keyed with this constant therefore
     * carries an id entry, and a literal postId key would not match it.
     */
    public static final String postId = "id";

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
        return "mtop.lw.rainbow.community.share.shareLanLanPost";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityPostShareUrlVO acquireVO(Map params,Map headers) {
        return BaseVO.createVOByMtopResponse(CommunityPostShareUrlVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }
}
