/*
 * Loads a stranger's home page identified by a face id through homePage.strangerHomePage, sending
 * a POST and parsing the reply into OtherFaceLinkVO. Sharing that VO with OtherFaceLinkApi lets
 * callers handle both replies with one type, but any field change in OtherFaceLinkVO affects both
 * endpoints.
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
 * 获取某非达人info的主页
 */
public class UnregisterHomePageApi implements BaseApi, IVOAcquire<OtherFaceLinkVO> {

    /**
     * faceId is the only request key declared in this class.
     */
    public static final String FACE_ID = "faceId";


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
        return "mtop.lw.rainbow.community.homePage.strangerHomePage";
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
