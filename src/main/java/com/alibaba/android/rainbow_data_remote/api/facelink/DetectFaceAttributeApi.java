/*
 * Runs the remote call mtop.lanlan.facebiz.face.detectFaceAttribute, version 1.0, over POST.
 * acquireVO forwards this descriptor and both maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then maps the response to a DetectFaceAttributeVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DetectFaceAttributeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//人脸属性检测
public class DetectFaceAttributeApi implements BaseApi, IVOAcquire<DetectFaceAttributeVO> {

    /**
     * This name uses the mtop.lanlan.facebiz prefix rather than the mtop.lw.rainbow prefix of the
     * other calls here, yet it goes through the same request helper.
     */
    @Override
    public String API_NAME() {
        return "mtop.lanlan.facebiz.face.detectFaceAttribute";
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
     * No key constants are declared, so the request holds only the caller's map entries.
     */
    @Override
    public DetectFaceAttributeVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DetectFaceAttributeVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
