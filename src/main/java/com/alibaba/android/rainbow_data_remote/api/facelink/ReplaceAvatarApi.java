/*
 * Submits a new avatar image for checking and returns ReplaceAvatarVO. It POSTs to the
 * reguser.checkAvatar endpoint under the mtop.lanlan.user namespace, not the mtop.lw.rainbow one
 * most sibling classes use. The image URL is sent along with its original width and height keys.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.ReplaceAvatarVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 替换头像
 */
public class ReplaceAvatarApi implements BaseApi, IVOAcquire<ReplaceAvatarVO> {

    public static final String IMAGE_URL = "imageUrl";
    /**
     * Width and height describe the source image. acquireVO does no checks, so zero or negative
     * values are not stopped here.
     */
    public static final String ORIG_WIDTH = "origWidth";
    public static final String ORIG_HEIGHT = "origHeight";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public ReplaceAvatarVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(ReplaceAvatarVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        // Uses the same reguser namespace as SearchMNFaceInfoByImageApi.
        return "mtop.lanlan.user.face.reguser.checkAvatar";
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
