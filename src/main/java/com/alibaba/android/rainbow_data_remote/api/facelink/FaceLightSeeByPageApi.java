/*
 * Runs the remote call mtop.lw.rainbow.community.lightFace.seeLightUserByPage, version 1.0, over
 * POST. acquireVO passes this descriptor with the public and security maps to
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then turns the response into a
 * FaceLightSeeByPageVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceLightSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//查看点亮我的人
public class FaceLightSeeByPageApi implements BaseApi, IVOAcquire<FaceLightSeeByPageVO> {

    /**
     * senderId plus the paging keys timestamp, cursor and pageSize; the last three match the
     * literals in FaceMessageApi, so both calls use the same paging key names.
     */
    public final static String senderId = "senderId";
    public final static String timestamp = "timestamp";
    public final static String cursor = "cursor";
    public final static String pageSize = "pageSize";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.lightFace.seeLightUserByPage";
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
     * Each page is one full request; any cursor or timestamp for the next page must come from the
     * caller's maps.
     */
    @Override
    public FaceLightSeeByPageVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(FaceLightSeeByPageVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
