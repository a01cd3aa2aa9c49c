/*
 * Describes and runs the remote call mtop.lw.rainbow.user.userEmoji.insertUserEmoji, returning an
 * InsertUserEmojiVO. The caller fills inputParams using the seven key constants describing the
 * emoji, then calls acquireVO. That method passes the map to ApiRequestUtils with this object's
 * POST method, version 1.0 and token flag. acquireVO checks none of these keys, so a missing or
 * misspelled entry reaches the helper as given.
 */
package com.alibaba.android.rainbow_data_remote.api.chat;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.chat.InsertUserEmojiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class InsertUserEmojiApi implements BaseApi, IVOAcquire<InsertUserEmojiVO> {

    /**
     * Input map keys. Each string value equals its field name without the Param suffix, and
     * callers must use the string values.
     */
    public static final String emojiUrlParam = "emojiUrl";
    public static final String emojiTypeParam = "emojiType";
    public static final String widthParam = "width";
    public static final String heightParam = "height";
    public static final String coverAddrParam = "coverAddr";
    public static final String sizeParam = "size";
    public static final String emojiDescParam = "emojiDesc";


    @Override
    public InsertUserEmojiVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(InsertUserEmojiVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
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
        return "mtop.lw.rainbow.user.userEmoji.insertUserEmoji";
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
