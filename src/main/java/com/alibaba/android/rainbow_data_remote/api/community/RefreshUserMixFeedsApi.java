/*
 * Wraps one mtop endpoint as a callable object. The overrides give its name, version 1.0, POST,
 * and a token with no session or ecode. acquireVO sends the caller's maps through ApiRequestUtils.
 * The reply is read into GetUserMixFeedsVO, a type whose name does not follow this class's own.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetUserMixFeedsVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class RefreshUserMixFeedsApi implements BaseApi,IVOAcquire<GetUserMixFeedsVO>{

    /**
     * The only key constant here; the body map is forwarded as given, so this entry is present
     * only when the caller adds it.
     */
    public static final String aoiIdKey = "aoiId";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.usermixfeed.refreshHotFeed";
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

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * The result class is GetUserMixFeedsVO; changing it changes what callers of acquireVO
     * receive.
     */
    @Override
    public GetUserMixFeedsVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(GetUserMixFeedsVO.class,ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
