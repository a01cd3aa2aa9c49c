/*
 * Receives the outcome of an action run by ActionUtils, whose ERROR_ constants supply errorCode.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

/**
 * 动作执行结果回调
 */
public interface IActionCallback {

    void onSuccess(Map<String, Object> extParam);

    /**
     * 动作的结果是一个Intent（页面跳转或返回数据）
     */
    void onSuccessResultIntent(int requestCode, Intent data);

    void onError(int errorCode, String msg);
}
