/*
 * Sets up mtop.lw.rainbow.im.group.updateGroup at version 1.0 over POST. acquireVO passes this
 * object with param and ext to ApiRequestUtils.apiRequestSync and converts the result into an
 * UpdateTribeVO via BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.tribe;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.tribe.UpdateTribeVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UpdateTribeApi implements BaseApi, IVOAcquire<UpdateTribeVO>{

    /**
     * None of the four key constants is read in this class. AVATAR repeats the avatar key that
     * CreateTribeApi also declares.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    public static final String AVATAR = "avatar";
    /**
     * EXTENTION holds the literal extention exactly as spelled. Changing that spelling changes the
     * key string callers get from this constant.
     */
    public static final String EXTENTION = "extention";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.im.group.updateGroup";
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
    public UpdateTribeVO acquireVO(Map param, Map ext) {
        return BaseVO.createVOByMtopResponse(UpdateTribeVO.class, ApiRequestUtils.apiRequestSync(this, param, ext));
    }

}
