/*
 * Looks up face information for an image URL together with a user id, calling
 * reguser.searchMNFaceInfoByImage by POST and returning SearchMNFaceInfoByImageVO. Like
 * ReplaceAvatarApi, it targets the mtop.lanlan.user namespace rather than the mtop.lw.rainbow one.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SearchMNFaceInfoByImageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 根据图片查询人脸信息
 */
public class SearchMNFaceInfoByImageApi implements BaseApi, IVOAcquire<SearchMNFaceInfoByImageVO> {

    public static final String UID = "uid";
    /**
     * Has the same key string as ReplaceAvatarApi.IMAGE_URL, but the two constants are separate,
     * so renaming one does not rename the other.
     */
    public static final String IMAGE_URL = "imageUrl";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SearchMNFaceInfoByImageVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(SearchMNFaceInfoByImageVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.face.reguser.searchMNFaceInfoByImage";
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
