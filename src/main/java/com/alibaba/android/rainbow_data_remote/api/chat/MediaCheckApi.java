/*
 * Describes and runs the remote call mtop.lanlan.facecsi.image.check, returning a BoolDataVO. It
 * overrides only the token flag and the API name. Its version, method, session and ecode settings
 * therefore come from whatever BaseApi provides.
 */
package com.alibaba.android.rainbow_data_remote.api.chat;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

public class MediaCheckApi implements BaseApi, IVOAcquire<BoolDataVO> {

    @Override
    public BoolDataVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(BoolDataVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public String API_NAME() {
        return "mtop.lanlan.facecsi.image.check";
    }
}
