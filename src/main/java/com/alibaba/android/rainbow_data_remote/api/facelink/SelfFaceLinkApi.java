/*
 * Fetches the caller's own face-link data by POST to faceLink.selfFaceLink and returns
 * SelfFaceLinkVO. Only a faceScore key is declared here, against five in OtherFaceLinkApi, which
 * fetches another item's data.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SelfFaceLinkVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取自己的拉鸿沟数据
 */
public class SelfFaceLinkApi implements BaseApi, IVOAcquire<SelfFaceLinkVO> {

    /**
     * Has the same key string as OtherFaceLinkApi.FACE_SCORE but is kept as a separate constant.
     */
    public static final String FACE_SCORE = "faceScore";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SelfFaceLinkVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(SelfFaceLinkVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.faceLink.selfFaceLink";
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
    public String VERSION() {
        return "1.0";
    }
}
