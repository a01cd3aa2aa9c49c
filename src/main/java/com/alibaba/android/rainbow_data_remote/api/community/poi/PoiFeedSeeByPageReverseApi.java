/*
 * Describes the reverse POI feed call and runs it. The getters give the name, version "1.0" and
 * POST, require a token, and leave ecode and session off. acquireVO forwards the caller's maps and
 * parses into the same PoiFeedSeeByPageVO used by PoiFeedSeeByPageApi. Unlike that class it
 * declares no key constants, and it does not extend it.
 */
package com.alibaba.android.rainbow_data_remote.api.community.poi;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.poi.PoiFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class PoiFeedSeeByPageReverseApi implements BaseApi, IVOAcquire<PoiFeedSeeByPageVO> {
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
    public PoiFeedSeeByPageVO acquireVO(Map paramsMap, Map headMap) {
        return BaseVO.createVOByMtopResponse(PoiFeedSeeByPageVO.class, ApiRequestUtils.apiRequestSync(this, paramsMap, headMap));
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.community.aoiFeed.seePoiFeedByPageReverse";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }
}
