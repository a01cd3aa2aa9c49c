/*
 * Reads the "result" string of the response JSON and hands it to JsonParseUtil to build a
 * LiveStateModel. A null data object returns early and leaves the model null.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.fastjson.JSONObject;

/**
 * 判断是否有新的live未被看
 */

public class PostIsNewLiveVO extends BaseVO {
    private LiveStateModel liveStateModel;

    public LiveStateModel getLiveStateModel() {
        return liveStateModel;
    }

    @Override
    public void parseResponse(JSONObject data) {
        if(data == null) {
            return;
        }
        liveStateModel = JsonParseUtil.parserJsonObject(LiveStateModel.class, data.getString("result"));
    }
}
