/*
 * Sets up mtop.lw.rainbow.im.tribe.expelTribe at version 1.0 over POST. acquireVO sends this
 * object with the caller's param and ext maps through ApiRequestUtils.apiRequestSync and builds an
 * ExpelTribeVO from the result via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.ExpelTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ExpelTribeApi implements BaseApi, IVOAcquire<ExpelTribeVO> {

    /**
     * TRIBE_ID and EXPELED_UIDS are not read inside this class and only hold key strings for
     * callers. They differ from the groupId and uids keys that ExpelNormalTribeApi declares.
     */
    public static final String TRIBE_ID = "tribeId";
    public static final String EXPELED_UIDS = "expeledUidStr";


    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.tribe.expelTribe";
    }

    @Override
    public String VERSION() {
        return "1.0";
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
    public ExpelTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(ExpelTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }


}
