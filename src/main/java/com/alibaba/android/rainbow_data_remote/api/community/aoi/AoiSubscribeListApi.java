/*
 * Sends the userAoi.getUserSubscribeAoiByPage mtop call, version 1.0 over POST with a token and no
 * session or ecode, and parses the reply into AoiSubscribeListVO. Its paging keys are limit and
 * gmtCreate rather than the cursor and pageSize keys used by the feed and meet calls. It shares
 * its VO class with AoiRecommendListApi.
 */
package com.alibaba.android.rainbow_data_remote.api.community.aoi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiSubscribeListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * @description：地点订阅的列表
 */
public class AoiSubscribeListApi implements BaseApi, IVOAcquire<AoiSubscribeListVO> {

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userAoi.getUserSubscribeAoiByPage";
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
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    /**
     * These are key names only; nothing in this class reads them.
     */
    public static final String LIMIT = "limit";

    public static final String GMT_CREATE = "gmtCreate";

    /**
     * 解析VO
     */
    @Override
    public AoiSubscribeListVO acquireVO(Map params, Map mustParams) {
        // Runs the request through apiRequestSync with this object and both maps, and parses the
        // reply through BaseVO.
        return BaseVO.createVOByMtopResponse(AoiSubscribeListVO.class, ApiRequestUtils.apiRequestSync(this, params, mustParams));
    }

}
