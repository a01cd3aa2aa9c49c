/*
 * Runs the remote call mtop.lw.rainbow.community.face.delSelfStarFaceList, version 1.0, over POST.
 * acquireVO passes this descriptor with the public and security maps to
 * ApiRequestUtils.apiRequestSync. BaseVO.createVOByMtopResponse then converts the response into a
 * DeleteStarFaceListVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteStarFaceListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//删除关注列表的某个人
public class DeleteStarFaceListApi implements BaseApi, IVOAcquire<DeleteStarFaceListVO> {
    /**
     * Literal key starId; the class never reads it, so callers must put the entry into a map
     * themselves.
     */
    public static final String starId = "starId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.face.delSelfStarFaceList";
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
     * Whatever apiRequestSync returns is handed straight to createVOByMtopResponse, with no check
     * between the two calls.
     */
    @Override
    public DeleteStarFaceListVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DeleteStarFaceListVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
