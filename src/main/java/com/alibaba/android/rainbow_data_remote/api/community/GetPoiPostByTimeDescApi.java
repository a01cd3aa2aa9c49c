/*
 * Declares the remote call mtop.lanlan.community.aoipost.getPoiPostByTimeDesc, version 1.0, sent
 * by POST with a token but no ecode or session, and turns its response into a GetPostListVO
 * through acquireVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetPoiPostByTimeDescApi implements BaseApi,IVOAcquire<GetPostListVO>{

    /**
     * 参数
     */
    public static final String poiIdParam = "poiId";
    /**
     * Callers can use these constants as keys when filling the maps for acquireVO instead of
     * repeating the literal strings.
     */
    public static final String aoiIdParam = "aoiId";
    public static final String createTimeParam = "createTime";
    public static final String limitParam = "limit";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getPoiPostByTimeDesc";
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
        // Passes this object as the call descriptor along with both maps, then builds the result
        // from the response; the class literal must stay in step with the IVOAcquire type
        // argument.
        return BaseVO.createVOByMtopResponse(
                GetPostListVO.class,
                ApiRequestUtils.apiRequestSync(this, pathMap, queryMap)
        );
    }

}
