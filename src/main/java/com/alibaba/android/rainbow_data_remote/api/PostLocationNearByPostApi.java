/*
 * Describes a POST request at version 1.0 that needs a token but no session or ecode. acquireVO
 * sends this instance and both maps through ApiRequestUtils.apiRequestSync and turns the response
 * into a PostLocationNearByPostVO. The key constants give callers fixed strings to use as map
 * keys.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationNearByPostVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PostLocationNearByPostApi implements BaseApi, IVOAcquire<PostLocationNearByPostVO> {
    public static final String lngKey = "lng";
    public static final String latKey = "lat";
    public static final String distanceKey = "distance";
    /**
     * needAoiInfoKey is the only key here that PostFencesNearByApi does not also declare; the
     * other three have identical values.
     */
    public static final String needAoiInfoKey = "needAoiInfo";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public PostLocationNearByPostVO acquireVO(Map urlParams, Map postParams) {
        return BaseVO.createVOByMtopResponse(PostLocationNearByPostVO.class, ApiRequestUtils.apiRequestSync(this, urlParams, postParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.lbs.postLocation.nearByPost.get";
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
