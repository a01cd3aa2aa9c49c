package com.alibaba.mobileim.assisttool.model;

import org.json.JSONObject;

/**
 * Collected configuration, sent as the result of a diagnose answer.
 */
public abstract class BaseConfig {

    public abstract JSONObject toJson();

    @Override
    public String toString() {
        return toJson().toString();
    }
}
