// Stand-in for fastjson's com.alibaba.fastjson.JSONObject: a JSON object as a Map<String, Object>
// with fastjson's typed getters (values cast as fastjson's TypeUtils does) and bean binding through
// the fastjson stand-in's Jackson set-up.
package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keys keep insertion order as a LinkedHashMap, and the Map constructor copies; fastjson's default
 * JSONObject holds an unordered HashMap and wraps a given map.
 */
public class JSONObject extends LinkedHashMap<String, Object> implements JSON {

    public JSONObject() {
    }

    public JSONObject(Map<String, Object> map) {
        super(map);
    }

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    /** null for a missing value, else the value's text (JSON text for an object or array). */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getIntValue(String key) {
        Integer value = Jackson.castToInt(get(key));
        return value == null ? 0 : value;
    }

    public Integer getInteger(String key) {
        return Jackson.castToInt(get(key));
    }

    public Long getLong(String key) {
        return Jackson.castToLong(get(key));
    }

    public long getLongValue(String key) {
        Long value = Jackson.castToLong(get(key));
        return value == null ? 0L : value;
    }

    public Boolean getBoolean(String key) {
        return Jackson.castToBoolean(get(key));
    }

    public boolean getBooleanValue(String key) {
        Boolean value = Jackson.castToBoolean(get(key));
        return value != null && value;
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return value == null ? null : (JSONObject) JSON.toJSON(value);
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof List) {
            // A copy; fastjson wraps the same list, so there edits to the result reach the stored
            // list.
            return new JSONArray((List<Object>) value);
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        return value == null ? null : (JSONArray) JSON.toJSON(value);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return Jackson.convert(this, clazz);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
