/*
 * Describes a token-requiring POST MTOP call, version 1.0, whose response becomes
 * CreateCustomPoiVO. The class also publishes ten key strings: a POI name, an AOI id and name, a
 * coordinate pair, and an address hierarchy from township up to country. acquireVO reads none of
 * them and forwards params and configs untouched to the request helper.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.CreateCustomPoiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CreateCustomPoiApi implements BaseApi, IVOAcquire<CreateCustomPoiVO> {

    public static final String POI_NAME = "poiName";

    public static final String AOI_ID = "aoiId";

    public static final String AOI_NAME = "aoiName";

    /**
     * Longitude and latitude are separate keys, and nothing here checks that both are present or
     * that their values are in range.
     */
    public static final String LONGITUDE = "longitude";

    public static final String LATITUDE = "latitude";

    public static final String TOWNSHIP = "township";

    public static final String DISTRICT = "district";

    public static final String CITY = "city";

    public static final String PROVINCE = "province";

    /**
     * This string, like the other location and address keys above, equals the matching constant in
     * NewPostApi.
     */
    public static final String COUNTRY = "country";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.lbs.createPoi";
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
    public CreateCustomPoiVO acquireVO(Map params, Map configs) {
        return BaseVO.createVOByMtopResponse(CreateCustomPoiVO.class, ApiRequestUtils.apiRequestSync(this, params, configs));
    }
}
