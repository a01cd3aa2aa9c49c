/*
 * Describes the mark/unmark POI call and runs it. The getters give the name, version "1.0" and
 * POST, require a token, and leave ecode and session off. acquireVO forwards the caller's maps and
 * wraps the response as a MarkPoiVO. MARK_OFF and MARK_ON are int codes 0 and 1 for the caller to
 * place in the params; no key name is declared for them here.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.MarkPoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

/**
 * 标记或者取消标记poi
 */
public class MarkPoiApi implements BaseApi, IVOAcquire<MarkPoiVO> {
    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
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
    public MarkPoiVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(MarkPoiVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.aoiinfo.markPoi";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    /**
     * 标记关闭
     */
    public static final int MARK_OFF = 0;
    /**
     * 标记启动
     */
    public static final int MARK_ON = 1;
}
