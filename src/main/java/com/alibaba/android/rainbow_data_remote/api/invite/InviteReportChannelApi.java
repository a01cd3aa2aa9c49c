/*
 * Reports which channel a user belongs to in one remote call: acquireVO forwards this descriptor
 * and the caller's maps to ApiRequestUtils.apiRequestSync and converts the MtopResponse into an
 * InviteReportChannelVO. All other methods return fixed values.
 */
package com.alibaba.android.rainbow_data_remote.api.invite;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.invite.InviteReportChannelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：上报用户和渠道对应的关系
 */
public class InviteReportChannelApi implements BaseApi, IVOAcquire<InviteReportChannelVO> {

    /**
     * Only the key name lives here; acquireVO does not read or add it, so the channel is sent only
     * if the caller has put it into paramMap under this key.
     */
    public final static String KEY_CHANNEL_ID = "channelId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public InviteReportChannelVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(InviteReportChannelVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.activity.reportChannel";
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
