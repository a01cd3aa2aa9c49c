/*
 * Descriptor for the isBlackOrBlacked user setting call. The getters fix version 1.0, POST, token
 * on, and ecode and session off, and acquireVO sends the caller's maps with this descriptor via
 * ApiRequestUtils and converts the reply to a JudgeUserIsBlackVO.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.JudgeUserIsBlackVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class JudgeUserIsBlackApi implements BaseApi, IVOAcquire<JudgeUserIsBlackVO> {
    /**
     * Key name for the target user in the request map; nothing in this class reads it or fills it
     * in.
     */
    public static final String targetUidKey = "targetUid";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.isBlackOrBlacked";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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
        return true;
    }

    @Override
    public JudgeUserIsBlackVO acquireVO(Map map, Map extraParams) {
        return BaseVO.createVOByMtopResponse(JudgeUserIsBlackVO.class, ApiRequestUtils.apiRequestSync(this, map, extraParams));
    }
}
