/*
 * Pulls two strings, emotionDescribe and emotionIcon, out of the JSON carried under a response's
 * "result" key. Both stay null when parseResponse gets a null response.
 */
package com.alibaba.android.rainbow_data_remote.model.profile;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EmotionUpdateVO extends BaseVO {

    private String emotionDescribe;
    private String emotionIcon;



    public String getEmotionDescribe() {
        return emotionDescribe;
    }

    public String getEmotionIcon() {
        return emotionIcon;
    }

    @Override
    public void parseResponse(JSONObject response) {
        if(response == null) {
            return;
        }

        // The response is serialized and parsed again, giving a separate JSONObject from which
        // "result" is read.
        String json = response.toJSONString();

        JSONObject responseJO = JSON.parseObject(new String(json));
        String result = responseJO.getString("result");

        // getString returns "result" as JSON text, so it must be parsed once more to reach the two
        // inner fields.
        JSONObject infoJson = JSON.parseObject(new String(result));
        emotionDescribe =  infoJson.getString("emotionDescribe");
        emotionIcon = infoJson.getString("emotionIcon");

    }
}
