/*
 * Fetches a page of static smart album data into the same GetSmartAlbumVO type that
 * GetSmartAlbumApi uses. acquireVO passes this object, with the caller's headers and data, to
 * ApiRequestUtils.apiRequestSync. The object describes a POST to
 * "mtop.lanlan.user.smartalbum.getStaticSmartAlbumByPage" at version 1.0, with only the token flag
 * set. BaseVO.createVOByMtopResponse then converts the response.
 */
package com.alibaba.android.rainbow_data_remote.api.scanphoto;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.GetSmartAlbumVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class StaticGetSmartAlbumApi implements BaseApi, IVOAcquire<GetSmartAlbumVO> {
    /**
     * These are the same key names as in GetSmartAlbumApi, which has identical method, version and
     * flags; only the API name differs.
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
        return "mtop.lanlan.user.smartalbum.getStaticSmartAlbumByPage";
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
