/*
 * Declares the call mtop.lanlan.community.userfeed.getUserMainFeed, version 1.0, POST with a
 * token, and returns its response as a GetPostListVO built from the maps the caller passes to
 * acquireVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetSingleFeedsApi implements BaseApi, IVOAcquire<GetPostListVO> {

    /**
     * 参数
     */
    public static final String limitParam = "limit";
    public static final String aoiIdParam = "aoiId";
    /**
     * loc and showtime are key strings like the others, only wrapped onto a second line; the
     * values are plain literals.
     */
    public static final String locParam =
            "loc";
    public static final String showtimeParam =
            "showtime";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfeed.getUserMainFeed";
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

    @Override
    public GetPostListVO acquireVO(Map pathMap, Map queryMap) {
        // Request and conversion happen in one expression, so a caller of acquireVO gets either
        // the built GetPostListVO or whatever the helpers produce for a failed call.
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
