/*
 * Runs the remote call mtop.lw.rainbow.user.face.getRegisterImages, version 1.0, over POST.
 * acquireVO forwards this descriptor and both caller maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then maps the response to a GetFaceImageVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.GetFaceImageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//获取人脸注册图片
public class GetFaceImageApi implements BaseApi, IVOAcquire<GetFaceImageVO> {

    /**
     * No key constants are declared, so any request parameters come wholly from the caller's maps.
     */
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.face.getRegisterImages";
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
     * The result type is set only by the GetFaceImageVO.class literal passed to
     * createVOByMtopResponse.
     */
    @Override
    public GetFaceImageVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(GetFaceImageVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
