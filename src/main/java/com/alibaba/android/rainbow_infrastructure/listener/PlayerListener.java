/*
 * Callbacks for video playback events, each passing the View that raised it; onError and onInfo
 * also carry two integer codes, and onBufferingUpdate carries a percent.
 */
package com.alibaba.android.rainbow_infrastructure.listener;

import android.view.View;

public interface PlayerListener {
    void onVideoResume(View view);

    void onVideoPause(View view);

    void onPreparing(View view);

    void onPrepared(View view);

    void onCompletion(View view);

    void onSeekComplete(View view);

    void onError(int what, int extra, View view);

    void onInfo(int what, int extra, View view);

    void onVideoSizeChanged(View view);

    void onAutoCompletion(View view);

    void onBackFullscreen(View view);

    void onBufferingUpdate(int percent, View view);
}
