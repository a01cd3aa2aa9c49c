/*
 * Sends one POST that drops a POI mark, using this object as the request description and turning
 * the reply into an UnMarkPoiVO.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.UnMarkPoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 取消标记POI
 */
public class UnMarkPoiApi implements BaseApi, IVOAcquire<UnMarkPoiVO> {

    //===================================================================================================
    /**
     * 请求参数
     */
    public final static String poiId = "poiId"; //POI id
    /**
     * Second key for the parameter map, spelled the same as its value; nothing in this class reads
     * either key, because acquireVO passes the caller's map on untouched.
     */
    public final static String aoiId = "aoiId";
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
        // Only the token flag is on, while ecode and session stay off; acquireVO hands this
        // instance to the request helper, so these getters describe the call.
        return true;
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoiinfo.unmarkPoi";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public UnMarkPoiVO acquireVO(Map parameter, Map authMap) {
        // The helper gives back the MtopResponse as its return value, so this method does not
        // return until the server has answered.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // No null or error check happens here, so for a failed response the caller gets whatever
        // createVOByMtopResponse builds.
        return BaseVO.createVOByMtopResponse(UnMarkPoiVO.class, mtopResponse);
    }

}
