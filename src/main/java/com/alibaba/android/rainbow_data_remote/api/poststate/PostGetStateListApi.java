/*
 * Fetches the mood-state pictures available for sending in one remote call: acquireVO hands this
 * descriptor and the caller's maps to ApiRequestUtils.apiRequestSync and builds a
 * PostGetStateListVO from the MtopResponse. The other methods return constants.
 */
package com.alibaba.android.rainbow_data_remote.api.poststate;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostGetStateListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：查询所有可发送的心境状态图片
 */
public class PostGetStateListApi implements BaseApi, IVOAcquire<PostGetStateListVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostGetStateListVO acquireVO(Map paramMap, Map headerMap) {
        // This class defines no parameter keys, so the request carries only what the caller
        // supplies in paramMap and headerMap.
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(PostGetStateListVO.class, response);
    }

    @Override
    public String API_NAME() {
        // Unlike the other poststate names, this one sits under the resource namespace rather than
        // the user service.
        return "mtop.lw.rainbow.resource.listAllSendPostStatePics";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }
}
