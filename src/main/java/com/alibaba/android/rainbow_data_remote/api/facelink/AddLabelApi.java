/*
 * Sends a bubble label on a referenced item with a token-bearing POST to community.label.send and
 * returns an AddLabelVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 发送气泡标签
 */
public class AddLabelApi implements BaseApi, IVOAcquire<AddLabelVO> {

    //===================================================================================================
    public final static String referId = "referId";
    /**
     * referId together with referType points at the target, and nothing here checks that the two
     * agree.
     */
    public final static String referType = "referType";
    /**
     * These two keys match AddFaceLabelMsgApi's, and the class never reads them, so callers build
     * the map themselves.
     */
    public final static String content = "content";
    /**
     * If this key is left out, the class does not supply a default value.
     */
    public final static String disclose = "disclose";

    //===================================================================================================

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
        // A token is needed, while session and ecode are off, the same flags as the label-message
        // call.
        return true;
    }

    @Override
    public String API_NAME() {
        // This is the send endpoint; adding a message to an existing label goes through
        // AddFaceLabelMsgApi instead.
        return "mtop.lw.rainbow.community.label.send";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public AddLabelVO acquireVO(Map parameter, Map authMap) {
        // The caller's maps are forwarded unchanged, and the call waits for the server's answer.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        return BaseVO.createVOByMtopResponse(AddLabelVO.class, mtopResponse);
    }

}
