/*
 * Lets callers read a holder's player placement and drive its playback and mute state.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

public interface VideoPlayerHost {
    int getPlayerHeight();

    float getPlayerTop();

    boolean isPlaying();

    void start();

    void pause();

    void updatePlayState(boolean isPlay);

    void setMute(boolean isMute);
}
