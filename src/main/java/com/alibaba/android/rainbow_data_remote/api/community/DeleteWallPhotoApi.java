/*
 * Wraps mtop.lw.rainbow.user.userPic.delete as a POST at version 1.0 that needs a token but
 * neither ecode nor session. acquireVO sends this object with the caller's maps through
 * ApiRequestUtils.apiRequestSync and turns the response into a DeleteWallPhotoVO using
 * BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.DeleteWallPhotoVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class DeleteWallPhotoApi implements BaseApi, IVOAcquire<DeleteWallPhotoVO> {

    /**
     * Key for the picture id; acquireVO forwards dataMap as given, so the caller must store the id
     * under this key.
     */
    public static final String userPicId = "userPicId";

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPic.delete";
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
     * The call returns only when apiRequestSync has returned; the maps are neither checked nor
     * changed here.
     */
    @Override
    public DeleteWallPhotoVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(DeleteWallPhotoVO.class, ApiRequestUtils.apiRequestSync(this, dataMap, headerMap));
    }
}
