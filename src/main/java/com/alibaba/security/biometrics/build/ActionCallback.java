/*
 * Callback interface with one notification for when an action check completes.
 */
package com.alibaba.security.biometrics.build;

/**
 * 动作检测回调
 */
public interface ActionCallback {

    public void onComplete();

}
