/*
 * Runs the remote call mtop.lw.rainbow.community.lightFace.isFaceLighted, version 1.0, over POST.
 * acquireVO passes this descriptor with the public and security maps to
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then converts the response into a
 * GetFaceLightedVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.GetFaceLightedVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//判断是否对此用户点亮了脸
public class GetFaceLightedApi implements BaseApi, IVOAcquire<GetFaceLightedVO> {

    /**
     * Holds the literal faceId, the same as the key in CopyMsgFaceToUserApi; it is not read here.
     */
    public final static String faceId = "faceId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.lightFace.isFaceLighted";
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
    public boolean NEED_TOKEN(){
        return true;
    }

    /**
     * Whatever apiRequestSync returns is passed on unchanged, with no check between the two calls.
     */
    @Override
    public GetFaceLightedVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(GetFaceLightedVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
