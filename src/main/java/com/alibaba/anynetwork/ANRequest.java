/*
 * Holds an upload request as a string-keyed property map. Each typed setter stores its value under
 * one of the public key constants through setProperty and returns this for chaining. Each typed
 * getter reads the same key back through getProperty and casts it. Callers may also store extra
 * entries with setProperty directly, and a key that was never set reads as null.
 */
package com.alibaba.anynetwork;

import com.alibaba.anynetwork.callback.IANAsyncCallback;
import com.alibaba.anynetwork.callback.IANAsyncProgressCallback;
import com.alibaba.anynetwork.log.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传请求request
 */
public class ANRequest {
    public static final String CALLBACK = "callback";
    public static final String PROGRESS_CALLBACK = "progress_callback";
    public static final String PARAMS  = "params";
    public static final String SERVER_URL = "server_url";
    public static final String SERVICE_KEY = "service_key";
    public static final String CANCELED = "canceled";
    /**
     * Shared by the typed accessors and setProperty; storing a value of another type under one of
     * the key constants makes the matching typed getter throw ClassCastException.
     */
    protected HashMap<String, Object> mPropertyMap = new HashMap<String, Object>();

    public ANRequest setServiceKey(String serviceKey) {
        setProperty(SERVICE_KEY, serviceKey);
        return this;
    }

    public String getServiceKey() {
        return (String) getProperty(SERVICE_KEY);
    }

    public String getUploadServerUrl() {
        return (String) getProperty(SERVER_URL);
    }

    public ANRequest setUploadServerUrl(String serverUrl) {
        setProperty(SERVER_URL, serverUrl);
        return this;
    }

    public ANRequest setUploadParams(Map<String, String> params) {
        setProperty(PARAMS, params);
        return this;
    }

    /**
     * The cast is unchecked, so a map with other element types is not caught here; a
     * ClassCastException only surfaces later, when its values are read as String.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getUploadParams() {
        return (Map<String, String>) getProperty(PARAMS);
    }

    public ANRequest setUploadCallback(IANAsyncCallback callback) {
        setProperty(CALLBACK, callback);
        return this;
    }

    public IANAsyncCallback getUploadCallback() {
        return (IANAsyncCallback) getProperty(CALLBACK);
    }

    public ANRequest setUploadProgressCallback(IANAsyncProgressCallback callback) {
        setProperty(PROGRESS_CALLBACK, callback);
        return this;
    }

    public IANAsyncProgressCallback getUploadProgressCallback() {
        return (IANAsyncProgressCallback) getProperty(PROGRESS_CALLBACK);
    }
    
    public void setCanceled(boolean canceled){
        this.setProperty(CANCELED, canceled);
    }
    
    public boolean isCanceled(){
        // The stored Boolean, or null if setCanceled was never called, is passed to
        // Utils.getBoolean with false as the second argument.
        return Utils.getBoolean(this.getProperty(CANCELED), false);
    }

    /**
     * A null key is rejected, but a null value is stored as-is; setting an existing key replaces
     * its earlier value.
     */
    public ANRequest setProperty(String key, Object value) {
        if (key == null) {
            throw new IllegalArgumentException("Property key can't be null");
        }
        mPropertyMap.put(key, value);
        return this;
    }

    /**
     * get特定key的属性
     */
    public Object getProperty(String key) {
        return mPropertyMap.get(key);
    }
    
    @Override
    public String toString() {
        return "UploadRequest{" + "mPropertyMap=" + mPropertyMap + '}';
    }
}
