package com.alibaba.android.rainbow_infrastructure.listener;

/**
 * Told when the app's online state changes (see ListenerRegistry).
 */
public interface RainbowListener {
    void onStateChange();
}
