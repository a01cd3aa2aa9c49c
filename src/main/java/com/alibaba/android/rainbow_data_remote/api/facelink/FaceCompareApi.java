/*
 * Runs the remote call mtop.lw.rainbow.user.face.compare, version 1.0, over POST. acquireVO sends
 * this descriptor and the caller's maps through ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds a FaceCompareVO, the same result type
 * FaceCompareForLoginApi returns. The class also implements IDisableLog but adds no methods for
 * it.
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
 * 人脸相似度
 */
public class FaceCompareApi implements BaseApi, IVOAcquire<FaceCompareVO>, IDisableLog {

    /**
     * Three key literals: an encoded face image, a target face id and a face URL; acquireVO reads
     * none of them.
     */
    public final static String faceBase64 = "faceBase64";
    public final static String targetFaceId = "targetFaceId";
    public final static String faceUrl = "faceUrl";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.compare";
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

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * Both maps go to apiRequestSync unchanged, public first and security second.
     */
    @Override
    public FaceCompareVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceCompareVO.class, ApiRequestUtils.apiRequestSync(this, paramsPublic, paramsSecurity));
    }

}
