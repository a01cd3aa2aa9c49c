/*
 * Runs the remote call mtop.lw.rainbow.community.reg.copyMsgFaceToUser, version 1.0, over POST.
 * The getters give the request's name, method, version and three flags. acquireVO passes this
 * object and both parameter maps to ApiRequestUtils.apiRequestSync, then has
 * BaseVO.createVOByMtopResponse build a CopyMsgFaceToUserVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.CopyMsgFaceToUserVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//复制消息中的face_id到用户
public class CopyMsgFaceToUserApi implements BaseApi, IVOAcquire<CopyMsgFaceToUserVO> {

    /**
     * Holds the literal faceId and is the only key constant here; nothing in this class checks
     * that either map contains it.
     */
    public final static String faceId = "faceId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.reg.copyMsgFaceToUser";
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
     * No check sits between the two calls, so whatever apiRequestSync returns is passed on
     * unchanged.
     */
    @Override
    public CopyMsgFaceToUserVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(CopyMsgFaceToUserVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
