/*
 * Runs a user search as one remote call: acquireVO passes this descriptor and the caller's maps to
 * ApiRequestUtils.apiRequestSync, then BaseVO.createVOByMtopResponse turns the MtopResponse into a
 * SearchFriendVO. Every other method returns a constant.
 */
package com.alibaba.android.rainbow_data_remote.api.friend;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.friend.SearchFriendVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * description：搜索用户
 */
public class SearchFriendApi implements BaseApi, IVOAcquire<SearchFriendVO> {

    /**
     * Only the key name is defined here; acquireVO neither reads nor inserts it, so the search
     * text is sent only if the caller has put it into paramMap under this key.
     */
    public final static String KEY_INPUT = "input";

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }

    @Override
    public SearchFriendVO acquireVO(Map paramMap, Map headerMap) {
        MtopResponse response = ApiRequestUtils.apiRequestSync(this, paramMap, headerMap);
        return BaseVO.createVOByMtopResponse(SearchFriendVO.class, response);
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.search.getUserBySearch";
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
}
