/*
 * Compares the faces in two images given by address with one tokenless POST and returns a
 * CompareByUrlVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CompareByUrlVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 按图片地址比对两张图片中的人脸
 */
public class CompareByUrlApi implements BaseApi, IVOAcquire<CompareByUrlVO> {

    //===================================================================================================
    public final static String faceUrl1 = "faceUrl1";
    /**
     * The two addresses travel as separate entries, and the class checks neither one.
     */
    public final static String faceUrl2 = "faceUrl2";

    //===================================================================================================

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
        // No token is needed here, unlike the compare-and-search call.
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.compareByUr";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CompareByUrlVO acquireVO(Map parameter, Map authMap) {
        // The default overload is used, with no timeout, and this method waits until the response
        // is available.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // No check is made before conversion, so the caller must read the result out of the
        // CompareByUrlVO.
        return BaseVO.createVOByMtopResponse(CompareByUrlVO.class, mtopResponse);
    }

}
