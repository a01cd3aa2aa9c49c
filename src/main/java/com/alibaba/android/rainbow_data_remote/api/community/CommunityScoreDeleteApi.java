/*
 * Wraps the remote call mtop.lanlan.community.postscore.removeScore and turns its reply into a
 * CommunityScoreDeleteVO. The getters give the request name, POST, version 1.0 and the three
 * flags. acquireVO passes this object with the caller's data and header maps to
 * ApiRequestUtils.apiRequestSync, then hands the response to BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityScoreDeleteVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityScoreDeleteApi implements BaseApi, IVOAcquire<CommunityScoreDeleteVO> {

    /**
     * Parameter key for the post; acquireVO forwards dataMap as given, so the post id is sent only
     * if the caller stores it under this key.
     */
    public static final String postId = "postId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.postscore.removeScore";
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
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    /**
     * The method returns only after apiRequestSync has returned, and it neither checks nor changes
     * either map.
     */
    @Override
    public CommunityScoreDeleteVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(CommunityScoreDeleteVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
