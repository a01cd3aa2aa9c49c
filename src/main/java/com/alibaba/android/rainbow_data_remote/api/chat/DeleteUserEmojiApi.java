/*
 * Describes and runs the remote call mtop.lw.rainbow.user.userEmoji.deleteUserEmoji, returning a
 * DeleteUserEmojiVO. The caller puts the ids under the emojiIdsStr key in inputParams. acquireVO
 * then passes that map to ApiRequestUtils with the POST method, version 1.0 and token flag
 * declared here.
 */
package com.alibaba.android.rainbow_data_remote.api.chat;

import com.alibaba.android.rainbow_data_remote.api.BaseApi;
import com.alibaba.android.rainbow_data_remote.api.IVOAcquire;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.chat.DeleteUserEmojiVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;

public class DeleteUserEmojiApi implements BaseApi, IVOAcquire<DeleteUserEmojiVO> {

    /**
     * The field is named emojiIdsParam, but the key string is emojiIdsStr. Callers should use the
     * constant rather than typing either name by hand.
     */
    public static final String emojiIdsParam = "emojiIdsStr";

    @Override
    public DeleteUserEmojiVO acquireVO(Map inputParams, Map outputParams) {
        return BaseVO.createVOByMtopResponse(DeleteUserEmojiVO.class, ApiRequestUtils.apiRequestSync(this, inputParams, outputParams));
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
        return "mtop.lw.rainbow.user.userEmoji.deleteUserEmoji";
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
