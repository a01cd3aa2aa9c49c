/*
 * Runs the remote call mtop.lw.rainbow.user.face.genTags, version 1.0, over POST. acquireVO
 * forwards this descriptor and both maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds a FaceGenTagsVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceGenTagsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 人脸解析
 */
public class FaceGenTagsApi implements BaseApi, IVOAcquire<FaceGenTagsVO> {

    /**
     * Key literals age, gender, beauty and glasses, each equal to its own name; nothing here
     * checks that they are present.
     */
    public final static String age = "age";
    public final static String gender = "gender";
    public final static String beauty = "beauty";
    public final static String glasses = "glasses";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.genTags";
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
     * Returns false, making this the only call among these classes that does not ask for a token;
     * FaceSelfGenTagApi, for example, returns true.
     */
    @Override
    public boolean NEED_TOKEN() {
        return false;
    }

    @Override
    public FaceGenTagsVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceGenTagsVO.class, ApiRequestUtils.apiRequestSync(this, paramsPublic, paramsSecurity));
    }

}
