/*
 * Runs the remote call mtop.lw.rainbow.user.face.compareForLogin, version 1.0, over POST. It
 * shares FaceCompareVO and the IDisableLog marker with FaceCompareApi. acquireVO passes this
 * descriptor and both maps to ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then
 * converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IDisableLog;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * No key constants are declared here, unlike FaceCompareApi, so callers build the maps entirely on
 * their own.
 */
public class FaceCompareForLoginApi implements BaseApi, IVOAcquire<FaceCompareVO>, IDisableLog {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.compareForLogin";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * Requires a token but no session, the same flags as FaceCompareApi.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public FaceCompareVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceCompareVO.class, ApiRequestUtils.apiRequestSync(this, paramsPublic, paramsSecurity));
    }

}
