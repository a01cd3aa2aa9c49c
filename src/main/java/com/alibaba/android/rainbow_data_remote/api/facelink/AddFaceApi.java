/*
 * Adds a record to the face library with a token-bearing POST that carries an image address, a
 * position and an area id, and returns an AddFaceVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.AddFaceVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 添加人脸库中的记录
 */
public class AddFaceApi implements BaseApi, IVOAcquire<AddFaceVO> {

    //===================================================================================================
    /**
     * key：
     * faceUrl 图片地址
     * lng 经度
     * lat 纬度
     * aoiId AOI id
     */
    public final static String faceUrl = "faceUrl";
    /**
     * The coordinates travel as two separate map entries; their format and units are whatever the
     * caller stores, because acquireVO never checks them.
     */
    public final static String lng = "lng";
    public final static String lat = "lat";
    /**
     * The same key string appears in UnMarkPoiApi and CompareAndSearchApi, so a shared map built
     * with these keys works for each of them.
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
        // A token is required because the record is created for the caller; session and ecode stay
        // off.
        return true;
    }

    @Override
    public String API_NAME() {
        // The name lies in the user.face namespace, the same as compareAndSearch, while the
        // lanlan-prefixed face calls belong to a different group.
        return "mtop.lw.rainbow.user.face.add";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public AddFaceVO acquireVO(Map parameter, Map authMap) {
        // With no timeout argument, the helper's three-argument form decides how long to wait.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // The AddFaceVO is returned as built, so a failed add is not reported here.
        return BaseVO.createVOByMtopResponse(AddFaceVO.class, mtopResponse);
    }

}
