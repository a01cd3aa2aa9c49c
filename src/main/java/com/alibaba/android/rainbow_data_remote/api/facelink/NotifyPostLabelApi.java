/*
 * Notifies the server about a label on a post, using the feedsLabel.notify endpoint with POST and
 * parsing the reply into NotifyLabelVO. That is the same VO type NotifyLabelApi returns. Apart
 * from the API name and the key set, the class matches NotifyLabelApi line for line, so changes to
 * NotifyLabelVO affect both.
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
 * 动态标签通知服务器
 */
public class NotifyPostLabelApi implements BaseApi, IVOAcquire<NotifyLabelVO> {

    public static final String RECEIVER_ID = "receiverId";
    /**
     * This class uses a single disclosed flag, unlike the two content flags of NotifyLabelApi.
     */
    public static final String IS_DISCLOSED = "isDisclosed";
    public static final String POST_ID = "postId";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public NotifyLabelVO acquireVO(Map params, Map extParams) {
        // Shares NotifyLabelVO.class with NotifyLabelApi.
        return BaseVO.createVOByMtopResponse(NotifyLabelVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.label.feedsLabel.notify";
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
