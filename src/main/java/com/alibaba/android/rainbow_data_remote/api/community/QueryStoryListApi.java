/*
 * Declares the settings for one mtop call and performs it. Requests go out as POST with a token
 * but no session or ecode, under the name and version given below. acquireVO turns the response
 * into a QueryStoryListVO through BaseVO.createVOByMtopResponse.
 */
package com.alibaba.android.rainbow_data_remote.api.community;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.QueryStoryListVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class QueryStoryListApi implements BaseApi,IVOAcquire<QueryStoryListVO> {

    /**
     * Four key names for the body map; none is read in this class, so the caller's map alone
     * decides which of them appear.
     */
    public static final String viewedUidKey = "viewedUid";
    public static final String limitKey = "limit";
    public static final String gmtCreateKey = "gmtCreate";
    public static final String hasPostKey = "hasPost";

    @Override
    public String API_NAME() {
        return "mtop.lanlan.community.userstory.queryList";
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
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    /**
     * This object is passed as the BaseApi argument, so the overrides above are what
     * apiRequestSync receives alongside the two maps.
     */
    @Override
    public QueryStoryListVO acquireVO(Map apiReqestDataBodyMap, Map extraHeaders) {
        return BaseVO.createVOByMtopResponse(QueryStoryListVO.class, ApiRequestUtils.apiRequestSync(this, apiReqestDataBodyMap, extraHeaders));
    }
}
