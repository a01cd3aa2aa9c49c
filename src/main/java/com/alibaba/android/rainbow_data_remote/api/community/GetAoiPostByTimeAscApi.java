/*
 * Wraps mtop.lanlan.community.aoipost.getAoiPostByTimeAsc, a POST at version 1.0 with a token and
 * no ecode or session, and maps the reply to a GetPostListVO. It differs from
 * GetAoiPostByRankDescApi in its name and in using a createTime key instead of rank. acquireVO
 * goes through ApiRequestUtils.apiRequestSync and BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetAoiPostByTimeAscApi implements BaseApi, IVOAcquire<GetPostListVO> {
    /**
     * dataMap keys for area, creation time and limit; the caller supplies every value, since
     * acquireVO forwards the map as given.
     */
    public static final String aoiId = "aoiId";
    public static final String createTime = "createTime";
    public static final String limit = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getAoiPostByTimeAsc";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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

    /**
     * The caller waits for the whole request here and gets back the typed list VO.
     */
    @Override
    public GetPostListVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class,ApiRequestUtils.apiRequestSync(this,dataMap,headerMap));
    }
}
