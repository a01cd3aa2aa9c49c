/*
 * Describes and runs the paged remote call mtop.lanlan.user.aoitab.getFootprint, returning an
 * AoiTabFootPrintVO. Callers put paging values into the input map under the three public key
 * constants. They then call acquireVO, which passes that map to ApiRequestUtils along with this
 * object's name, version 1.0, POST method and token flag.
 */
package com.alibaba.android.rainbow_data_remote.api.aoilabel;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aoilabel.AoiTabFootPrintVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiTabFootPrintApi implements BaseApi, IVOAcquire<AoiTabFootPrintVO> {

    /**
     * Keys for inputParams. Callers must use these strings, not the field names, as map keys,
     * since acquireVO passes the map on without renaming or checking entries.
     */
    public static final String timestampParam = "timestamp";
    public static final String cursorParam = "cursor";
    public static final String pageSizeParam = "pageSize";


    @Override
    public AoiTabFootPrintVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(AoiTabFootPrintVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.aoitab.getFootprint";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }
}
