package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request for the state of the account's cloud message service: actor, request time
 * (seconds), the cloud token and the unique key, sent as one JSON text over the TCP channel.
 */
public class CloudGetQStatRequest {

    private final JSONObject mParams = new JSONObject();

    private void put(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            WxLog.e("CloudGetQStatRequest", key, e);
        }
    }

    public void addActor(String actor) {
        put("actor", actor);
    }

    public void addNow(long now) {
        put("now", now);
    }

    public void addToken(String token, long now, String actor) {
        put("token", token);
    }

    public void addKey(String key) {
        put("key", key);
    }

    public String getRequestParamForTcpChannel() {
        return mParams.toString();
    }
}
