/*
 * Tells the server about a label event for a receiver, sending a POST to label.labelNotify and
 * wrapping the reply in NotifyLabelVO. Callers fill the params map using the three key constants.
 * acquireVO adds nothing of its own and hands the class itself, the params and the extra params to
 * the request helper. NotifyPostLabelApi reuses the same NotifyLabelVO for its reply.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.NotifyLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 标签通知服务器
 */
public class NotifyLabelApi implements BaseApi, IVOAcquire<NotifyLabelVO> {

    public static final String RECEIVER_ID = "receiverId";
    /**
     * Disclosed and undisclosed content have two separate key names rather than one value, so a
     * caller can set each independently.
     */
    public static final String HAS_DISCLOSED_CONTENT = "hasDisclosedContent";
    public static final String HAS_UNDISCLOSED_CONTENT = "hasUndisclosedContent";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public NotifyLabelVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(NotifyLabelVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.labelNotify";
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
