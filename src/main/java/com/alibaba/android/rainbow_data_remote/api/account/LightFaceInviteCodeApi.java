/*
 * Wraps the paged mtop.lw.rainbow.community.lightFace.seeFaceWithCodeByPage call, version 1.0 over
 * POST, and returns a LightFaceInviteCodeVO. Callers put the sender, timestamp, cursor and page
 * size into params under the four key fields, and acquireVO forwards the map to ApiRequestUtils
 * before BaseVO converts the reply.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.LightFaceInviteCodeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class LightFaceInviteCodeApi implements BaseApi, IVOAcquire<LightFaceInviteCodeVO> {

    /**
     * These four keys are instance fields, not static, so reading them requires an instance of
     * this class.
     */
    public final String senderIdKey = "senderId";
    public final String timestampKey = "timestamp";
    /**
     * Paging keys: the cursor and page size go into params beside senderId and timestamp, using
     * these exact spellings.
     */
    public final String cursorKey = "cursor";
    public final String pageSizeKey = "pageSize";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
        // Of the three NEED_ flags, only the token flag is true.
        return true;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.lightFace.seeFaceWithCodeByPage";
    }

    @Override
    public LightFaceInviteCodeVO acquireVO(Map params, Map extraParams) {
        // Each call makes one request, so paging through results takes one acquireVO call per
        // page.
        return BaseVO.createVOByMtopResponse(LightFaceInviteCodeVO.class, ApiRequestUtils.apiRequestSync(this, params, extraParams));
    }
}
