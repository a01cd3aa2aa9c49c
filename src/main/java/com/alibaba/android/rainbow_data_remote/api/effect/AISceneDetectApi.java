/*
 * Posts an image for scene detection without a token, gives up after the class's 2000 ms limit,
 * and maps the reply to AISceneDetectVO; it is the only class in this set that also implements
 * IDisableLog.
 */
package com.alibaba.android.rainbow_data_remote.api.effect;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IDisableLog;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.effect.AISceneDetectVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * AI场景识别
 */
public class AISceneDetectApi implements BaseApi, IVOAcquire<AISceneDetectVO>, IDisableLog {

    //===================================================================================================
    /**
     * 请求超时（毫秒）
     */
    private final static int timeout = 2000;

    /**
     * 请求参数
     */

    public final static String type = "type";
    /**
     * Unlike the other keys, this constant's value is not its own name, so callers that use the
     * constant instead of typing the word stay in step with the value.
     */
    public final static String source = "selrovel";

    /**
     * For these two keys the value matches the name; acquireVO never reads them and forwards the
     * caller's map as it is.
     */
    public final static String imgData = "imgData";
    public final static String deviceId = "deviceId";

    //===================================================================================================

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
        // The token flag is off, as in the two listing calls of this package, while the face and
        // DAU calls turn it on.
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.alilab.mp.scene";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public AISceneDetectVO acquireVO(Map parameter, Map authMap) {
        // This is the only acquireVO here that passes a single extra argument, timeout = 2000,
        // that is two seconds, to the four-argument overload.
        MtopResponse mtopResponse = ApiRequestUtils.apiRequestSync(this, parameter, authMap, timeout);
        // The response goes straight to the converter, so a timeout has to be read from the
        // returned AISceneDetectVO rather than caught here.
        return BaseVO.createVOByMtopResponse(AISceneDetectVO.class, mtopResponse);
    }

}
