/*
 * Wraps mtop.lanlan.community.userfriendfeed.getUserFriendFeed as a POST at version 1.0 with a
 * token and no ecode or session. Its reply becomes a GetPostListVO, the same type the area and
 * point post lists below use. acquireVO sends this object and the caller's maps through
 * ApiRequestUtils.apiRequestSync and converts the response with BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.GetPostListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class FriendFeedApi  implements BaseApi, IVOAcquire<GetPostListVO> {
    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userfriendfeed.getUserFriendFeed";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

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

    /**
     * There are no key constants, so every request value comes straight from the caller's dataMap.
     */
    @Override
    public GetPostListVO acquireVO(Map dataMap, Map headerMap) {
        return BaseVO.createVOByMtopResponse(GetPostListVO.class,ApiRequestUtils.apiRequestSync(this,dataMap,headerMap));
    }

}
