// Stand-in for fastjson's com.alibaba.fastjson.JSON: parsing, bean binding and writing, handed on to
// Jackson databind (see Jackson) with fastjson's ways: objects and arrays parse to JSONObject and
// JSONArray, empty text parses to null, bean keys match ignoring case, '_' and '-', nulls are not
// written, and failures throw JSONException.
package com.alibaba.fastjson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public interface JSON {

    static Object parse(String text) {
        return text == null || text.isEmpty() ? null : Jackson.toFastjson(Jackson.readTree(text));
    }

    static JSONObject parseObject(String text) {
        Object value = parse(text);
        return value instanceof JSONObject || value == null ? (JSONObject) value : (JSONObject) toJSON(value);
    }

    static <T> T parseObject(String text, Class<T> clazz) {
        return text == null || text.isEmpty() ? null : Jackson.read(text, Jackson.type(clazz));
    }

    static <T> T parseObject(String text, TypeReference<T> type) {
        return text == null || text.isEmpty() ? null : Jackson.read(text, Jackson.type(type.getType()));
    }

    static <T> T parseObject(String text, Type type) {
        return text == null || text.isEmpty() ? null : Jackson.read(text, Jackson.type(type));
    }

    static JSONArray parseArray(String text) {
        return (JSONArray) parse(text);
    }

    static <T> List<T> parseArray(String text, Class<T> clazz) {
        return text == null || text.isEmpty() ? null
                : Jackson.read(text, Jackson.MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
    }

    static String toJSONString(Object object) {
        return Jackson.write(object);
    }

    /** A bean or map becomes a JSONObject, a collection or array a JSONArray; plain values stay. */
    static Object toJSON(Object javaObject) {
        return Jackson.toFastjson(Jackson.MAPPER.valueToTree(javaObject));
    }

    default String toJSONString() {
        return Jackson.write(this);
    }
}
