/*
 * Plays one prompt sound at a time from a raw resource with MediaPlayer; every play releases the
 * previous player first, so a new prompt cuts off one still sounding. Methods that touch the
 * player are synchronized on the instance.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.media.MediaPlayer;

import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 用 MediaPlayer 播放动作提示音。play 播放给定的 raw 资源（静音时不播），start 让播放器回到初始状态，
 * stop 释放播放器。setMuted 接收静音状态。
 */
public class AndroidSoundPlayer implements SoundPlayer {
    private static final String TAG = "AndroidSoundPlayer";

    private final Context context;
    private MediaPlayer player;
    private boolean muted;

    public AndroidSoundPlayer(Context context) {
        // The application context is kept when there is one, so a player never holds on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public synchronized void start() {
        // Only releases; a player exists again only after the next play.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        // isPlaying throws IllegalStateException on a player in a bad state, which is reported as
        // not running.
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public synchronized void stop() {
        start();
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public synchronized int play(int rawResId) {
        if (muted) {
            // Muted plays nothing yet still returns the id, as a played sound does.
            return rawResId;
        }
        try {
            start();
            player = MediaPlayer.create(context, rawResId);
            // MediaPlayer.create returns null when the resource cannot be prepared; the player
            // then stays null and nothing plays.
            if (player != null) {
                player.start();
            }
        } catch (Throwable t) {
            // Failures are logged and swallowed, so a sound that cannot play never stops the
            // caller.
            LogUtil.error(TAG, t);
        }
        return rawResId;
    }
}
