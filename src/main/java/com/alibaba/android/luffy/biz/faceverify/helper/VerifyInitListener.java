/*
 * Receives the outcome of VerifyHelper's license and engine setup.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

public interface VerifyInitListener {
    void onInitSuccess();
    void onInitFailed(String error);
}
