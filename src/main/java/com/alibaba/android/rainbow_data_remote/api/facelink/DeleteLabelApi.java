/*
 * Runs the remote call mtop.lw.rainbow.community.label.delete, version 1.0, over POST. acquireVO
 * forwards this descriptor and both maps to ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse then builds a DeleteLabelVO from the response.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//删除招呼
public class DeleteLabelApi implements BaseApi, IVOAcquire<DeleteLabelVO> {

    /**
     * The class declares no key constants, so the request carries only what the caller put into
     * the two maps.
     */
    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.delete";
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
     * The result type is fixed by the class literal DeleteLabelVO.class handed to
     * createVOByMtopResponse.
     */
    @Override
    public DeleteLabelVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DeleteLabelVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }

}
