/*
 * Describes the mtop.lw.rainbow.community.lightFace.deleteFace call, version 1.0 via POST, and
 * converts its reply into a LightFaceDeleteVO. The caller puts the face id into params under
 * faceIdKey, and acquireVO passes both maps through to ApiRequestUtils.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.LightFaceDeleteVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class LightFaceDeleteApi implements BaseApi, IVOAcquire<LightFaceDeleteVO> {
    /**
     * Instance field rather than static, so a caller must hold a LightFaceDeleteApi object to read
     * this key.
     */
    public final String faceIdKey = "faceId";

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
        // NEED_TOKEN is true, as in the other lightFace classes here.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.lightFace.deleteFace";
    }

    @Override
    public LightFaceDeleteVO acquireVO(Map params, Map extraParams) {
        // Whatever BaseVO builds from the response, including on a failed request, is returned to
        // the caller unchanged.
        return BaseVO.createVOByMtopResponse(LightFaceDeleteVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
