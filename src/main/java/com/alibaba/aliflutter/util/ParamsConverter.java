package com.alibaba.aliflutter.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * Turns the parameters a Flutter page passes into Intent extras.
 */
public class ParamsConverter {

    /**
     * Strings, numbers and booleans keep their type; any other serializable value goes in as it
     * is, and the rest as its text. A null map gives an empty bundle.
     */
    public static Bundle mapToBundle(Map<String, Object> params) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
