/*
 * Describes and runs one POST request, flagged as needing a token, under a community label name.
 * It returns the response as a UserShowLabelVO.
 */
package com.alibaba.android.rainbow_data_remote.api.facelink;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserShowLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class UserShowLabelApi implements BaseApi, IVOAcquire<UserShowLabelVO>  {
    public String API_NAME() {
        return  "mtop.lw.rainbow.community.label.showLabel";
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
     * Keys "content" and "isShow" for params. Because the map is raw, any value type compiles and
     * is forwarded unchanged, for example a Boolean or a String for isShow.
     */
    public final static String CONTENT = "content";
    public final static String IS_SHOW = "isShow";

    @Override
    public UserShowLabelVO acquireVO(Map params, Map context) {
        return BaseVO.createVOByMtopResponse(UserShowLabelVO.class, ApiRequestUtils.apiRequestSync(this, params, context));
    }
}
