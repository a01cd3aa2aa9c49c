/*
 * Describes the POST endpoint mtop.lw.rainbow.community.share.friend.get, version 1.0, and fetches
 * its reply as a CommunityFriendShareUrlVO. The flag overrides ask for a token but no ecode or
 * session. acquireVO passes this descriptor with the params and buttons maps to
 * ApiRequestUtils.apiRequestSync and converts the response through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFriendShareUrlVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityFriendShareUrlGetApi implements BaseApi, IVOAcquire<CommunityFriendShareUrlVO> {
    /**
     * The only key this endpoint declares; its value is the literal uid.
     */
    public static final String uid = "uid";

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

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.share.friend.get";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityFriendShareUrlVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityFriendShareUrlVO.class,
                ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
