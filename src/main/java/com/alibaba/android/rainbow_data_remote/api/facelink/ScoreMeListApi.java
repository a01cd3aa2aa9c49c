/*
 * Fetches my score records a page at a time from personScore.seeByPage and returns them as
 * ScoreMeListVO. Paging is driven by the caller, which passes a timestamp, a cursor and a page
 * size in the params map on each call. The class has no fields, so it keeps no cursor state
 * between calls.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.ScoreMeListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 分页获取我的侃币列表
 */
public class ScoreMeListApi implements BaseApi, IVOAcquire<ScoreMeListVO> {

    public static final String TIMESTAMP = "timestamp";
    public static final String CURSOR = "cursor";
    public static final String PAGE_SIZE = "pageSize";
    /**
     * The default is twenty records per page. It is declared long, so putting it into the map
     * boxes a Long, not an Integer.
     */
    public static final long DEFAULT_PAGE_SIZE = 20;


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public ScoreMeListVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(ScoreMeListVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.personScore.seeByPage";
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
