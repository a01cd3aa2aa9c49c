package com.alibaba.android.luffy.biz.home.message;

/**
 * Work started for the message page that can be stopped when its view goes away.
 */
public interface CancelableTask {
    void cancel();
}
