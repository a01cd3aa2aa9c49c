/*
 * Runs the remote call mtop.lw.rainbow.community.label.deleteLabelSessionItem, version 1.0, over
 * POST. acquireVO sends this descriptor with the public and security maps through
 * ApiRequestUtils.apiRequestSync. The response is then converted by BaseVO.createVOByMtopResponse
 * into a DeleteFaceLabelMsgVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteFaceLabelMsgVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//删除脸打招呼消息
public class DeleteFaceLabelMsgApi implements BaseApi, IVOAcquire<DeleteFaceLabelMsgVO> {

    /**
     * The constant is named itemId but holds "id", so an entry keyed with it reaches the request
     * under id.
     */
    public final static String itemId = "id";
    public final static String labelId = "labelId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.deleteLabelSessionItem";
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
     * The maps go to apiRequestSync in the order given, public first and security second.
     */
    @Override
    public DeleteFaceLabelMsgVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DeleteFaceLabelMsgVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
