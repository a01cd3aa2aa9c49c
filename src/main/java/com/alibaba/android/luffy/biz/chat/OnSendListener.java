package com.alibaba.android.luffy.biz.chat;

/**
 * Single-method callback, onSuccess, that takes no arguments and returns nothing.
 */
public interface OnSendListener {
    void onSuccess();
}
