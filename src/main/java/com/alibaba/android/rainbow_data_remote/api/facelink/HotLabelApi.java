/*
 * Requests hot labels from the resource.getReferLabels endpoint as a POST and maps the reply into
 * HotLabelVO. The two key constants name request parameters a caller puts into the params map
 * before calling acquireVO, and nothing in the class reads them itself.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.HotLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 获取热门标签
 */
public class HotLabelApi implements BaseApi, IVOAcquire<HotLabelVO> {

    /**
     * These are parameter names only. acquireVO passes the params map on without checking it, so a
     * missing scene or gender key is not caught in this class.
     */
    public static final String SCENE = "scene";
    public static final String GENDER = "gender";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public HotLabelVO acquireVO(Map params, Map extParams) {
        // Builds the VO from whatever apiRequestSync returns for this API description.
        return BaseVO.createVOByMtopResponse(HotLabelVO.class,
                ApiRequestUtils.apiRequestSync(this, params, extParams));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.resource.getReferLabels";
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
