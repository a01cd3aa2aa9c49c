/*
 * Describes the addUserFavPostTagByUser call. Its settings are fixed: POST, version 1.0, token
 * required, and no ecode or session. acquireVO passes this object and both maps to
 * ApiRequestUtils.apiRequestSync, then BaseVO.createVOByMtopResponse builds an AddUserLabelVO from
 * the result.
 */
package com.alibaba.android.rainbow_data_remote.api.account;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.AddUserLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class AddUserLabelApi implements BaseApi , IVOAcquire<AddUserLabelVO> {



    /**
     * Neither TAG_IDS nor FAV is read inside this class. GetUserLabelApi declares the same FAV
     * string.
     */
    public static final String TAG_IDS = "tagIds";
    public static final String FAV = "fav";



    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public AddUserLabelVO acquireVO(Map data, Map listener) {
        return  BaseVO.createVOByMtopResponse(AddUserLabelVO.class, ApiRequestUtils.apiRequestSync(this, data, listener));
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
    public String VERSION() {
        return "1.0";
    }

    /**
     * Unlike most calls in this package, this name sits under mtop.lanlan rather than
     * mtop.lw.rainbow.
     */
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser";
    }


}
