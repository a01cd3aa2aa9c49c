/*
 * Describes the remote call that updates user settings and runs it. acquireVO sends this POST
 * descriptor, which needs a token, with params and headers through ApiRequestUtils.apiRequestSync.
 * BaseVO.createVOByMtopResponse maps the response onto the shared NoDataVO rather than a
 * call-specific type.
 */
package com.alibaba.android.rainbow_data_remote.api.profile;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

/**
 * 更新用户设置
 */
public class UserSettingUpdateApi implements BaseApi, IVOAcquire<NoDataVO> {
    /**
     * The two keys name separate settings. acquireVO forwards params as given and checks neither
     * key.
     */
    public static final String isMsgRemindKey = "isMsgRemind";//是否消息提醒
    public static final String onlyWifiAutoplayKey = "onlyWifiAutoplay";//是否仅在Wi-Fi下自动播放视频


    @Override
    public mtopsdk.mtop.domain.MethodEnum METHOD() {
        return mtopsdk.mtop.domain.MethodEnum.POST;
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
    public String API_NAME() {
        return "mtop.lw.rainbow.user.setting.update";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }


    @Override
    public NoDataVO acquireVO(Map params, Map headers) {
        return BaseVO.createVOByMtopResponse(NoDataVO.class, ApiRequestUtils.apiRequestSync(this, params, headers));
    }


}
