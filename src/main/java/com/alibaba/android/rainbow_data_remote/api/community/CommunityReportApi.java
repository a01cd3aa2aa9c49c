/*
 * Describes the POST endpoint mtop.lw.rainbow.user.report, version 1.0, and fetches its reply as a
 * CommunityReportVO. It needs a token but no ecode or session. acquireVO passes this descriptor
 * with the params and buttons maps to ApiRequestUtils.apiRequestSync and builds the VO from the
 * response through BaseVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityReportVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Description:  举报用户 或者 post
 */
public class CommunityReportApi implements BaseApi, IVOAcquire<CommunityReportVO> {
    public static final String uid = "uid";
    /**
     * reportType maps to type and targetId maps to id. Code that writes keys by constant name
     * instead of through these constants sends the wrong field names.
     */
    public static final String reportType = "type";
    public static final String reason = "reason";
    public static final String content = "content";
    public static final String targetId = "id";
    /**
     * postId and targetId are separate keys with different values, postId and id. One params map
     * can carry both without a collision.
     */
    public static final String postId = "postId";

    @Override
    public boolean NEED_TOKEN() {
        return true;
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.report";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityReportVO acquireVO(Map params, java.util.Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityReportVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
