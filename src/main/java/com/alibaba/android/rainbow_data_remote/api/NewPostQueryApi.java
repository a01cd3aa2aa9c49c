/*
 * Describes one remote call for the mtop SDK. Most methods return fixed settings: POST, version
 * 1.0, a token required, and no session or ecode. acquireVO is the only method that does work: it
 * runs the request and turns the response into a NewPostQueryVO.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.NewPostQueryVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class NewPostQueryApi implements BaseApi, IVOAcquire<NewPostQueryVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public NewPostQueryVO acquireVO(Map urlParams, Map postParams) {
        // The class literal passed first picks the type createVOByMtopResponse builds. It must
        // stay NewPostQueryVO to match the generic parameter in the class header.
        return BaseVO.createVOByMtopResponse(NewPostQueryVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.badge.getBadge";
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

    @Override
    public String VERSION() {
        return "1.0";
    }


}
