/*
 * Snapshots the device brand, model, OS release and SDK level, and serializes them as JSON.
 */
package com.alibaba.mobileim.assisttool.model;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's hardware and system, read when it is made.
 */
public class PhoneConfig extends BaseConfig {

    /**
     * These are read from Build when the object is made and never change afterwards.
     */
    private String brand = Build.BRAND;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private int sdkInt = Build.VERSION.SDK_INT;

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException skips the remaining keys, and the object built so far is still returned.
        try {
            json.put("brand", brand);
            json.put("model", model);
            json.put("osVersion", osVersion);
            json.put("sdkInt", sdkInt);
        } catch (JSONException e) {
        }
        return json;
    }
}
