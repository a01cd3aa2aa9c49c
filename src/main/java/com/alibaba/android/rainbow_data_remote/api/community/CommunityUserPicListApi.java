/*
 * Wraps mtop.lw.rainbow.user.userPic.getUserPicList as a POST at version 1.0 with a token and no
 * ecode or session. acquireVO hands this object and the caller's maps to
 * ApiRequestUtils.apiRequestSync and turns the returned response into a CommunityUserPicListVO
 * through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityUserPicListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityUserPicListApi implements BaseApi, IVOAcquire<CommunityUserPicListVO> {

    /**
     * The field is named userId but the key sent is "uId", so the caller must put the user id into
     * dataMap under "uId".
     */
    public static final String userId = "uId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPic.getUserPicList";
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
     * Returns only after the request has returned; the maps pass through without any checks.
     */
    @Override
    public CommunityUserPicListVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(CommunityUserPicListVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
