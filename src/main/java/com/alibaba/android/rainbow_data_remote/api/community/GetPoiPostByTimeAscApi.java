/*
 * Wraps mtop.lanlan.community.aoipost.getPoiPostByTimeAsc, a POST at version 1.0 with a token and
 * no ecode or session, and maps the reply to a GetPostListVO. It has the same keys as
 * GetAoiPostByTimeAscApi plus poiId. acquireVO passes this object and the caller's maps to
 * ApiRequestUtils.apiRequestSync and converts the response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetPoiPostByTimeAscApi implements BaseApi, IVOAcquire<GetPostListVO> {
    /**
     * Keys for area, point, creation time and limit; acquireVO adds no values, so every entry must
     * come from the caller's dataMap.
     */
    public static final String aoiId = "aoiId";
    public static final String poiId = "poiId";
    public static final String createTime = "createTime";
    public static final String limit = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getPoiPostByTimeAsc";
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
     * The caller waits here for the whole round trip and gets back the typed list VO.
     */
    @Override
    public GetPostListVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class,ApiRequestUtils.apiRequestSync(this,dataMap,headerMap));
    }
}
