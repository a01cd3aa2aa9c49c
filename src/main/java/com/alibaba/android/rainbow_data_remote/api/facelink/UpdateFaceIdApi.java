/*
 * Replaces one face id with another for an album entry, posting to smartalbum.updateFaceId under
 * the mtop.lanlan.user namespace and returning UpdateFaceIdVO. The request keys are a uuid plus
 * the original and destination face ids, and the caller supplies all three in the params map.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UpdateFaceIdVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 相册更新
 */
public class UpdateFaceIdApi implements BaseApi, IVOAcquire<UpdateFaceIdVO> {

    /**
     * The value is the key string uuid, not a generated UUID, and the class creates no identifier
     * itself.
     */
    public static final String UUID = "uuid";
    public static final String ORIG_FACE_ID = "origFaceId";
    public static final String DEST_FACE_ID = "destFaceId";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public UpdateFaceIdVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(UpdateFaceIdVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        // This is the only endpoint among these classes under the smartalbum group.
        return "mtop.lanlan.user.smartalbum.updateFaceId";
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
