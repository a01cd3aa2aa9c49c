/*
 * Defines the POST call to mtop.lw.rainbow.im.group.kickMember at version 1.0 and runs it in
 * acquireVO. acquireVO passes this object with param and ext to ApiRequestUtils.apiRequestSync and
 * wraps the result as an ExpelTribeVO through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.ExpelTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class ExpelNormalTribeApi implements BaseApi, IVOAcquire<ExpelTribeVO> {

    /**
     * These keys are groupId and uids. ExpelTribeApi instead reaches a tribe endpoint with tribeId
     * and expeledUidStr, yet it returns the same ExpelTribeVO.
     */
    public static final String GROUP_ID = "groupId";//群组id
    public static final String UIDS = "uids";//要踢出群组的成员列表

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.kickMember";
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
