/*
 * Searches for a matching star from a face, posting to face.searchStar and returning SearchStarVO.
 * Among these API classes it is the one that also implements IDisableLog. Face data is passed
 * under the url or faceBase64 key, alongside target, area and score keys.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IDisableLog;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.SearchStarVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 根据人脸搜索明星
 */
public class SearchStarApi implements BaseApi, IVOAcquire<SearchStarVO>, IDisableLog {

    public static final String TARGET_TYPE = "targetType";
    public static final String TARGET_ID = "targetId";
    public static final String URL = "url";
    /**
     * A Base64 face can make the params map large, and acquireVO passes it on in a single call
     * with no size check.
     */
    public static final String FACE_BASE64 = "faceBase64";
    public static final String AOI_ID = "aoiId";
    public static final String BORDER_SCORE = "borderScore";
    /**
     * Uses the same short key names as OtherFaceLinkApi, declared in the opposite order.
     */
    public static final String PARAM_U = "u";
    public static final String PARAM_F = "f";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SearchStarVO acquireVO(Map params, Map extParams) {
        return BaseVO.createVOByMtopResponse(SearchStarVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.face.searchStar";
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
