package com.alibaba.android.rainbow_data_remote.api.scanphoto;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.SmartAlbumStatusVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * Fetches smart album status as a SmartAlbumStatusVO. acquireVO passes this object, with the
 * caller's headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lanlan.user.smartalbum.getSmartAlbumStatus" at version 1.0, with only the token flag set.
 * BaseVO.createVOByMtopResponse then builds the result.
 */
public class SmartAlbumStatusApi implements BaseApi, IVOAcquire<SmartAlbumStatusVO> {

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SmartAlbumStatusVO acquireVO(Map headers, Map data) {
        // The data map is forwarded as given; this class defines no key constants for it.
        return BaseVO.createVOByMtopResponse(SmartAlbumStatusVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.smartalbum.getSmartAlbumStatus";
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
