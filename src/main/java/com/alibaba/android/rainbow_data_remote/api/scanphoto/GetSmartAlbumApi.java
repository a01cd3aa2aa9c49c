/*
 * Fetches one page of smart album data as a GetSmartAlbumVO. acquireVO passes this object, with
 * the caller's headers and data, to ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lanlan.user.smartalbum.getSmartAlbumByPage" at version 1.0, with only the token flag set.
 * BaseVO.createVOByMtopResponse then converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.scanphoto;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.GetSmartAlbumVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetSmartAlbumApi implements BaseApi, IVOAcquire<GetSmartAlbumVO> {
    /**
     * These key names match those in StaticGetSmartAlbumApi and are not referenced within this
     * class; acquireVO neither adds nor checks uuid, cursor or pageSize.
     */
    public static final String KEY_UUID = "uuid";
    public static final String KEY_CURSOR = "cursor";
    public static final String KEY_PAGE_SIZE = "pageSize";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public GetSmartAlbumVO acquireVO(Map headers, Map data) {
        return BaseVO.createVOByMtopResponse(GetSmartAlbumVO.class, ApiRequestUtils.apiRequestSync(this, headers, data));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.smartalbum.getSmartAlbumByPage";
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
