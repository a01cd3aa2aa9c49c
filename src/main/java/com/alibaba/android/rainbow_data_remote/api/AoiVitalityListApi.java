/*
 * Describes a token-requiring POST MTOP call, version 1.0, whose reply becomes AoiVitalityListVO.
 * Three public key strings sit alongside it. acquireVO never reads them, so whether those entries
 * are present depends entirely on the params map the caller builds.
 */
package com.alibaba.android.rainbow_data_remote.api;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.aporegeo.AoiVitalityListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AoiVitalityListApi implements BaseApi, IVOAcquire<AoiVitalityListVO> {

    public static final String AOI_ID = "aoiId";

    /**
     * Paired with PAGE_SIZE; this class applies no default or range to either value.
     */
    public static final String PAGE_NUM = "pageNum";

    public static final String PAGE_SIZE = "pageSize";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.user.aoiactivity.getBillboard";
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
    public AoiVitalityListVO acquireVO(Map params, Map extra) {
        return BaseVO.createVOByMtopResponse(AoiVitalityListVO.class, ApiRequestUtils.apiRequestSync(this, params, extra));
    }
}
