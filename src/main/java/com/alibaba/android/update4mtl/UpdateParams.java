/*
 * Wraps a string-to-string HashMap whose values are stored and read back unchanged; the constants
 * name the expected keys.
 */
package com.alibaba.android.update4mtl;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Update-related parameters held as key-value pairs.
 * 
 */
public class UpdateParams {

    public static final String paramIsManual  = "param_is_manual";
    public static final String paramUserId    = "param_user_id";
    public static final String paramLocale    = "param_locale";
    public static final String paramBrand     = "param_brand";
    public static final String paramModel     = "param_model";
    public static final String paramCity      = "param_city";

    private Map<String, String> params = new HashMap<String, String>();

    public String get(String key) {
        return params.get(key);
    }

    /**
     * Returns the live map itself, so changes made through it affect this object.
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        // Gives Object's default class-and-hash text, not the map contents.
        return super.toString();
    }

}
