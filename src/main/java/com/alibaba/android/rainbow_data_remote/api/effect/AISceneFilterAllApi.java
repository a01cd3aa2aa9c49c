/*
 * Fetches the full list of scene filters with a tokenless POST to listAllScene, where the caller
 * may supply lastTime, and returns it as an AISceneFilterAllVO.
 */
package com.alibaba.android.rainbow_data_remote.api.effect;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.effect.AISceneFilterAllVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 获取全量场景滤镜信息
 */
public class AISceneFilterAllApi implements BaseApi, IVOAcquire<AISceneFilterAllVO> {

    //===================================================================================================
    /**
     * 请求参数:
     *   lastTime 上次拉取的时间点
     */
    public final static String lastTime = "lastTime";

    //===================================================================================================

    @Override
    public MethodEnum METHOD() {
        // POST is used even for this listing call; every class in this set returns POST here.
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
        // No token is required, the same as for the effect-template listing, so both lists can be
        // fetched without the token flag.
        return false;
    }

    @Override
    public String API_NAME() {
        // The lastTime key is only declared above; this class never adds it to the map, so a value
        // is sent only if the caller puts one in.
        return "mtop.lw.rainbow.resource.listAllScene";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public AISceneFilterAllVO acquireVO(Map parameter, Map authMap) {
        // The default helper overload is used, with no extra timeout argument.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap);
        // Conversion is left to BaseVO, and its result is returned without a check.
        return BaseVO.createVOByMtopResponse(AISceneFilterAllVO.class, mtopResponse);
    }

}
