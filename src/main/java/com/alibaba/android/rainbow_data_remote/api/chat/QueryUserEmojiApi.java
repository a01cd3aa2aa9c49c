/*
 * Describes and runs the paged remote call mtop.lw.rainbow.user.userEmoji.seeUserEmojiByPage,
 * returning a QueryUserEmojiVO. Callers put the timestamp, cursor and page size into inputParams
 * under the key constants below. acquireVO then passes the map to ApiRequestUtils with POST,
 * version 1.0 and the token flag.
 */
package com.alibaba.android.rainbow_data_remote.api.chat;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.chat.QueryUserEmojiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class QueryUserEmojiApi implements BaseApi, IVOAcquire<QueryUserEmojiVO> {

    /**
     * These are the same three key strings that AoiTabFootPrintApi declares. Each class holds its
     * own copy, so changing one set leaves the other untouched.
     */
    public static final String timestampParam = "timestamp";
    public static final String cursorParam = "cursor";
    public static final String pageSizeParam = "pageSize";

    @Override
    public QueryUserEmojiVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(QueryUserEmojiVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
    }

    @Override
    public boolean NEED_TOKEN() {
        return true;
    }

    @Override
    public boolean NEED_SESSION() {
        return false;
    }

    @Override
    public boolean NEED_ECODE() {
        return false;
    }

    @Override
    public String API_NAME() {
        return "mtop.lw.rainbow.user.userEmoji.seeUserEmojiByPage";
    }

    @Override
    public String VERSION() {
        return "1.0";
    }

    @Override
    public MethodEnum METHOD() {
        return MethodEnum.POST;
    }
}
