/*
 * Wraps mtop.lanlan.community.aoipost.getAoiPostByRankDesc, a POST at version 1.0 with a token and
 * no ecode or session, and maps the reply to a GetPostListVO. acquireVO sends this object with the
 * caller's maps through ApiRequestUtils.apiRequestSync and converts the response with
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetAoiPostByRankDescApi implements BaseApi, IVOAcquire<GetPostListVO> {
    /**
     * The three keys below name the dataMap entries for area, rank and limit; the class never
     * fills them in, so the caller puts each value under its key.
     */
    public static final String aoiId = "aoiId";
    public static final String rank = "rank";
    public static final String limit = "limit";
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoipost.getAoiPostByRankDesc";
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
     * Returns only after apiRequestSync has returned; the maps are passed through unchanged.
     */
    @Override
    public GetPostListVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class,ApiRequestUtils.apiRequestSync(this,dataMap,headerMap));
    }
}
