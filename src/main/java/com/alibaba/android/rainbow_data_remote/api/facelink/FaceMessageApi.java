/*
 * Runs the remote call mtop.lw.rainbow.community.userMsg.seeFaceMsg, version 1.0, over POST.
 * acquireVO sends this descriptor and both maps through ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds a FaceMessageVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceMessageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//根据时间戳获取最新的脸打招呼消息
public class FaceMessageApi implements BaseApi, IVOAcquire<FaceMessageVO> {

    /**
     * Paging key literals timestamp, cursor and pageSize. acquireVO does not read or default them,
     * so an omitted key is simply absent from the request.
     */
    public final static String timestamp = "timestamp";
    public final static String cursor = "cursor";
    public final static String pageSize = "pageSize";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.userMsg.seeFaceMsg";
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
     * Maps are forwarded in order, public first and security second.
     */
    @Override
    public FaceMessageVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceMessageVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
