package com.alibaba.mobileim.conversation.custommsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * How a custom message is shown by a client that cannot show it: the degrade info carried with
 * the message.
 */
public class YWDegradeStrategy {

    private String degradeInfo;

    /** Takes the degrade info packed in the message; returns this strategy. */
    public YWDegradeStrategy init(String degradeInfo) {
        this.degradeInfo = degradeInfo;
        return this;
    }

    public String getDegradeInfo() {
        return degradeInfo;
    }

    /** The text shown in the message's place, from the degrade info {"alternative":...}. */
    public String getAlternative() {
        JSONObject info = parse();
        return info == null ? null : info.optString("alternative", null);
    }

    /** The strategy per app key, from the degrade info {"strategy":{appKey:strategy}}. */
    public List<YWDegradeStrategyCommon> getStrategy() {
        List<YWDegradeStrategyCommon> result = new ArrayList<YWDegradeStrategyCommon>();
        JSONObject info = parse();
        JSONObject strategy = info == null ? null : info.optJSONObject("strategy");
        if (strategy != null) {
            Iterator<String> keys = strategy.keys();
            while (keys.hasNext()) {
                String appKey = keys.next();
                result.add(new YWDegradeStrategyCommon(appKey, strategy.optInt(appKey)));
            }
        }
        return result;
    }

    /** Strategy and text per app key, from the degrade info {"others":"[{appkey,alternative,strategy}]"}. */
    public List<YWDegradeStrategyDetails> getDetails() {
        List<YWDegradeStrategyDetails> result = new ArrayList<YWDegradeStrategyDetails>();
        JSONObject info = parse();
        if (info == null) {
            return result;
        }
        try {
            JSONArray others = new JSONArray(info.optString("others", "[]"));
            for (int i = 0; i < others.length(); i++) {
                JSONObject d = others.getJSONObject(i);
                result.add(new YWDegradeStrategyDetails(d.optString("appkey"), d.optString("alternative"),
                        d.optInt("strategy")));
            }
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    private JSONObject parse() {
        if (degradeInfo == null) {
            return null;
        }
        try {
            return new JSONObject(degradeInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
