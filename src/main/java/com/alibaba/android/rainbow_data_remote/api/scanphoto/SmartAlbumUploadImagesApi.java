/*
 * Sends the smart album image upload call and returns a SmartAlbumUploadImagesVO. acquireVO passes
 * this object, with the caller's headers and data, to ApiRequestUtils.apiRequestSync. The object
 * describes a POST to "mtop.lanlan.user.smartalbum.uploadImages" at version 1.0, with only the
 * token flag set. BaseVO.createVOByMtopResponse then converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.scanphoto;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.SmartAlbumUploadImagesVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class SmartAlbumUploadImagesApi implements BaseApi, IVOAcquire<SmartAlbumUploadImagesVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SmartAlbumUploadImagesVO acquireVO(Map headers, Map data) {
        // Whatever the upload carries must already be in the caller's data map; this method adds
        // nothing to it.
        return BaseVO.createVOByMtopResponse(SmartAlbumUploadImagesVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.smartalbum.uploadImages";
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
