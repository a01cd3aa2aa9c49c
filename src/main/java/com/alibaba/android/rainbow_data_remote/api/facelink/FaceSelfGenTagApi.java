/*
 * Runs the remote call mtop.lw.rainbow.user.face.genSelfTags, version 1.0, over POST. acquireVO
 * passes this descriptor and both maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds a FaceSelfGenTagVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceSelfGenTagVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 人脸解析
 */
public class FaceSelfGenTagApi implements BaseApi, IVOAcquire<FaceSelfGenTagVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.genSelfTags";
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
     * Returns true, unlike FaceGenTagsApi, whose genTags call returns false for the token flag.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * No key constants exist here, so the request carries only what the caller put into the maps.
     */
    @Override
    public FaceSelfGenTagVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceSelfGenTagVO.class, ApiRequestUtils.apiRequestSync(this, paramsPublic, paramsSecurity));
    }

}
