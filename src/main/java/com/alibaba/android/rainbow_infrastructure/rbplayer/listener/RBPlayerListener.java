/*
 * Callbacks an RBPlayer delivers to the listener set on it: preparation, completion, buffering
 * percent, seek end, error and info codes, size change, fullscreen exit, pause and resume.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.listener;

/**
 * 包名：com.alibaba.android.rainbow_infrastructure.rbplayer
 * 说明：Listener抽象接口
 */
public interface RBPlayerListener {
    void onPrepared();
    void onAutoCompletion();
    void onCompletion();
    void onBufferingUpdate(int percent);
    void onSeekComplete();
    void onError(int what, int extra);
    void onInfo(int what, int extra);
    void onVideoSizeChanged();
    void onBackFullscreen();
    void onVideoPause();
    void onVideoResume();
}
