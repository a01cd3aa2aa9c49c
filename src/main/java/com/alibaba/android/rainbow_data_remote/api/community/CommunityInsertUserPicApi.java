/*
 * Describes the POST endpoint mtop.lw.rainbow.user.userPic.insert, version 1.0, and fetches its
 * reply as a CommunityInsertUserPicVO. The flags ask for a token only. acquireVO sends this
 * descriptor and the caller's maps through ApiRequestUtils.apiRequestSync and converts the
 * response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.CommunityInsertUserPicVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class CommunityInsertUserPicApi implements BaseApi, IVOAcquire<CommunityInsertUserPicVO> {
    /**
     * The key is spelled picAdder, not picAddr. It is sent exactly as written here, so changing
     * the spelling changes the field name in the request.
     */
    public static final String picAdder = "picAdder";
    public static final String picType = "picType";
    public static final String width = "width";
    public static final String height = "height";
    /**
     * coverAddr ends in Addr, unlike picAdder above, so the two address keys cannot be derived
     * from one another.
     */
    public static final String coverAddr = "coverAddr";
    /**
     * A delete id can travel in the same params as the insert fields. This class applies no rule
     * about which keys must be present together.
     */
    public static final String deleteUserPicId = "deleteUserPicId";

    @Override
    public boolean NEED_TOKEN() {
        return true;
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userPic.insert";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public CommunityInsertUserPicVO acquireVO(Map params, Map buttons) {
        return BaseVO.createVOByMtopResponse(CommunityInsertUserPicVO.class, ApiRequestUtils.apiRequestSync(this, params, buttons));
    }
}
