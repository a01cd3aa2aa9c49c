/*
 * Carries a network result as a string-keyed property map, with typed setters and getters for the
 * body string, headers, status code and an upload extra object. All of them go through setProperty
 * and getProperty, so other keys can be stored alongside them.
 */
package com.alibaba.anynetwork;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络返回对象
 */
public class ANResponse {
    public static final String NETWORK_RESPONSE_STRING_BODY = "network_reponse_string_body";
    public static final String NETWORK_HEADER = "network_header";
    public static final String NETWORK_RESPONSE_CODE = "network_response_code";

    public static final String UPLOAD_EXTRA = "upload_extra";
    private HashMap<String, Object> mPropertyMap = new HashMap<String, Object>();

    /**
     * 设置返回内容的string
     */
    public ANResponse setNetworkResponseStringBody(String networkResponseStringBody) {
        setProperty(NETWORK_RESPONSE_STRING_BODY, networkResponseStringBody);
        return this;
    }

    /**
     * 获取返回内容
     */
    public String getNetworkResponseStringBody() {
        return (String) getProperty(NETWORK_RESPONSE_STRING_BODY);
    }

    /**
     * 设置网络返回头信息
     */
    public ANResponse setNetworkHeader(Map<String, String> headerMap) {
        setProperty(NETWORK_HEADER, headerMap);
        return this;
    }

    /**
     * 获取网络返回头信息
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getNetworkHeader() {
        return (Map<String, String>) getProperty(NETWORK_HEADER);
    }

    public ANResponse setNetworkResponseCode(int responseCode) {
        setProperty(NETWORK_RESPONSE_CODE, responseCode);
        return this;
    }

    /**
     * The stored Integer is unboxed, so calling this before setNetworkResponseCode, or after
     * storing null under that key, throws NullPointerException; a non-Integer value there throws
     * ClassCastException.
     */
    public int getNetworkResponseCode() {
        return (Integer) getProperty(NETWORK_RESPONSE_CODE);
    }

    /**
     * 返回uploadExtra对象
     */
    public Object getUploadExtra() {
        return getProperty(UPLOAD_EXTRA);
    }

    public ANResponse setUploadExtra(Object uploadExtra) {
        setProperty(UPLOAD_EXTRA, uploadExtra);
        return this;
    }

    /**
     * Rejects a null key; a null value is allowed and overwrites any earlier value, after which
     * the typed getters return null (or throw, for the response code).
     */
    public ANResponse setProperty(String key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("Property key can't be null");
        }
        mPropertyMap.put(key, value);
        return this;
    }

    public Object getProperty(String key) {
        return mPropertyMap.get(key);
    }
}
