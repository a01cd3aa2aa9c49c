/*
 * Describes one remote call and performs it. The API name, version 1.0, POST method and flags are
 * reported as constants through BaseApi. acquireVO sends params and context through
 * ApiRequestUtils.apiRequestSync and turns the response into an UpdateWithCheckVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UpdateWithCheckVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UpdateWithCheckApi implements BaseApi, IVOAcquire<UpdateWithCheckVO> {
    public String API_NAME() {
        return  "mtop.lw.rainbow.user.avatar.updateWithCheck";
    }
    public String VERSION() {
        return  "1.0";
    }
    public boolean NEED_ECODE() {
        return  false;
    }
    public boolean NEED_SESSION() {
        return  false;
    }
    public boolean NEED_TOKEN() {
        return  true;
    }
    public MethodEnum METHOD() {
        return  MethodEnum.POST;
    }

    /**
     * Key strings for the avatar, avatarBig, width and height entries. acquireVO never reads them,
     * so callers must put their values under these keys in params themselves.
     */
    public final static String AVATAR = "avatar";
    public final static String AVATAR_BIG = "avatarBig";
    public final static String WIDTH = "width";
    public final static String HEIGHT = "height";

    @Override
    public UpdateWithCheckVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(UpdateWithCheckVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
