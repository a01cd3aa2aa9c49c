/*
 * Holds string parameters in a Bundle. Callers set values one by one, and buildParams returns a
 * new Bundle holding the current entries. explainParams replaces every held entry with the
 * contents of a returned Bundle.
 */
package com.alibaba.security.biometrics.build;

import android.os.Bundle;

/**
 * 参数容器
 */
public abstract class ParamHolder {
    protected Bundle params = new Bundle(); //参数容器

    /**
     * 构造输入参数数据包
     */
    public Bundle buildParams() {
        Bundle packet = new Bundle();
        packet.putAll(params);
        return packet;
    }

    /**
     * 清空参数
     */
    public void clear() {
        params.clear();
    }

    /**
     * 解析输出结果
     */
    public void explainParams(Bundle packet) {
        clear();
        params.putAll(packet);
    }

    /**
     * 获取输入结果属性
     */
    public String getParam(String key) {
        return params.getString(key);
    }

    /**
     * 获取所有参数
     */
    public Bundle getParams() {
        // Returns the live Bundle, so changes made through it show up in later buildParams calls.
        return params;
    }

    /**
     * 添加输入参数
     */
    public void setParam(String key, String value) {
        params.putString(key, value);
    }

}
