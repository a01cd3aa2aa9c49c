/*
 * Posts a comment on a label with one token-bearing request to addLabelSessionItem, passing the
 * caller's map unchanged and returning an AddFaceLabelMsgVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceLabelMsgVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 给某个label添加评论
 */
public class AddFaceLabelMsgApi implements BaseApi, IVOAcquire<AddFaceLabelMsgVO> {

    //===================================================================================================
    public final static String labelId = "labelId";
    /**
     * The receiver key sits next to labelId, so each message goes to a person as well as a label;
     * the class adds nothing to the map itself.
     */
    public final static String receiver = "receiver";
    /**
     * content and disclose are also declared in AddLabelApi with the same strings, so the same
     * keys serve both calls.
     */
    public final static String content = "content";
    /**
     * No default is filled in for this key, so it is sent only if the caller sets it.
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
        // A token is needed, as for every community call in this set.
        return true;
    }

    @Override
    public String API_NAME() {
        // The VO class is named after faces, but the endpoint lies under community.label.
        return "mtop.lw.rainbow.community.label.addLabelSessionItem";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public AddFaceLabelMsgVO acquireVO(Map parameter, Map authMap) {
        // The call blocks until the helper returns the response, because it is this method's own
        // return value.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // The VO is passed back without a check, so the caller must inspect it for success.
        return BaseVO.createVOByMtopResponse(AddFaceLabelMsgVO.class, mtopResponse);
    }

}
