/*
 * Thin wrappers over fastjson that parse a JSON string into either one object or a list of the
 * given class. A null source returns null without parsing, and malformed input surfaces as
 * JSONException.
 */
package com.alibaba.android.rainbow_data_remote.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public class JsonParseUtil {
    public static <T> T parserJsonObject(Class<T> clazz, String source) throws JSONException{
        if (source == null) {
            return null;
        }
        return JSON.parseObject(source, clazz);
    }

    public static <T> List<T> parserJsonArray(Class<T> clazz, String source) throws JSONException{
        if (source == null) {
            return null;
        }
        return JSON.parseArray(source, clazz);
    }
}
