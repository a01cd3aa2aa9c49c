/*
 * Ties one mtop endpoint to a typed result. The BaseApi overrides fix its name, version 1.0, the
 * POST method and three request flags. acquireVO hands this object, with the caller's body and
 * header maps, to ApiRequestUtils.apiRequestSync and builds a PostMsgSeeByPageVO from what comes
 * back. The class keeps no instance state, only constants.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMsgSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostMsgSeeByPageApi implements BaseApi,IVOAcquire<PostMsgSeeByPageVO>{

    /**
     * Key names for the body map; acquireVO never inserts them itself, it forwards only what the
     * caller supplies.
     */
    public static final String limitKey = "limit";
    public static final String gmtCreateKey = "gmtCreate";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.usermsg.getUserMsgPage";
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

    /**
     * Token is the only one of the three flags set to true.
     */
    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostMsgSeeByPageVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(PostMsgSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
