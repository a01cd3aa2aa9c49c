/*
 * Runs the remote call mtop.lw.rainbow.community.userMsg.listFaceMsg, version 1.0, over POST.
 * acquireVO forwards this descriptor and the caller's maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then converts the response into a FaceMessageListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceMessageListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//获取脸打招呼消息列表
public class FaceMessageListApi implements BaseApi, IVOAcquire<FaceMessageListVO> {

    /**
     * This is listFaceMsg, while FaceMessageApi calls seeFaceMsg; no paging key constants are
     * declared for this one.
     */
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.userMsg.listFaceMsg";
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
     * The response goes straight into createVOByMtopResponse with no check in between.
     */
    @Override
    public FaceMessageListVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceMessageListVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
