/*
 * Fetches face-link data for another item by POST to faceLink.otherFaceLink and returns it as
 * OtherFaceLinkVO. The params map is expected to carry the five key names declared below.
 * UnregisterHomePageApi parses its reply into the same OtherFaceLinkVO, so field changes in that
 * VO touch both requests.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.OtherFaceLinkVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取某info的拉鸿沟数据
 */
public class OtherFaceLinkApi implements BaseApi, IVOAcquire<OtherFaceLinkVO> {

    public static final String REFER_ID = "referId";
    public static final String REFER_TYPE = "referType";
    public static final String FACE_SCORE = "faceScore";
    /**
     * These key strings are used as they stand. SearchStarApi declares the same two keys.
     */
    public static final String PARAM_F = "f";
    public static final String PARAM_U = "u";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public OtherFaceLinkVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(OtherFaceLinkVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.faceLink.otherFaceLink";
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
