/*
 * Describes a token-requiring POST MTOP call, version 1.0, and wraps its reply as GetPoiNearByVO.
 * Six public key strings cover a coordinate pair, a distance, two offsets and a page number.
 * acquireVO never reads them and forwards params and configs as given.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.GetPoiNearByVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class GetPoiNearByApi implements BaseApi, IVOAcquire<GetPoiNearByVO> {

    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    /**
     * No unit or range is fixed for the distance here, and acquireVO does no checking.
     */
    public final static String DISTANCE = "distance";

    /**
     * The two offset keys are independent, and this class sets no rule between them.
     */
    public final static String GAODE_OFFSET = "gaodeOffset";

    public final static String CUSTOM_OFFSET = "customOffset";

    /**
     * There is no page-size key here, unlike AoiVitalityListApi, which declares both PAGE_NUM and
     * PAGE_SIZE.
     */
    public static final String PAGE_NUM = "pageNum";


    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.listPoi";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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
    public GetPoiNearByVO acquireVO(Map params, Map configs) {
        return BaseVO.createVOByMtopResponse(GetPoiNearByVO.class, ApiRequestUtils.apiRequestSync(this, params, configs));
    }
}
