/*
 * Runs the remote call mtop.lw.rainbow.community.label.deleteAll, version 1.0, over POST. This is
 * the deleteAll endpoint, where DeleteLabelApi uses delete. acquireVO sends this descriptor and
 * the caller's maps through ApiRequestUtils.apiRequestSync. It then has
 * BaseVO.createVOByMtopResponse return a DeleteOneLabelsVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.DeleteOneLabelsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

//删除单人所有招呼
public class DeleteOneLabelsApi implements BaseApi, IVOAcquire<DeleteOneLabelsVO> {

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.deleteAll";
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

    /**
     * Token is required while session and ecode are not, the same flag set as DeleteLabelApi.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    /**
     * No key constants exist here, so the maps are forwarded as built.
     */
    @Override
    public DeleteOneLabelsVO acquireVO(Map paramsPublic, Map paramsSecurity) {
        return BaseVO.createVOByMtopResponse(DeleteOneLabelsVO.class,ApiRequestUtils.apiRequestSync(this,paramsPublic,paramsSecurity));
    }
}
