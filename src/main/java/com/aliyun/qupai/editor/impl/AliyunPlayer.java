/*
 * Presents a PlayerControl as the editor's preview player. Playback, seek, volume, mute and
 * display calls are forwarded, with a debug log line for most state changes. Video width, height
 * and rotation are fixed at construction and returned from fields rather than read from the
 * player. stop pauses, stops and then releases the underlying control, in that order.
 */
package com.aliyun.qupai.editor.impl;

import android.util.Log;

import com.aliyun.qupai.editor.AliyunIPlayer;
import com.aliyun.qupai.editor.OnPlayCallback;
import com.aliyun.qupai.editor.OnPreparedListener;
import com.aliyun.struct.common.VideoDisplayMode;

class AliyunPlayer implements AliyunIPlayer {

    private static final String TAG = AliyunIPlayer.class.getName();

    private final PlayerControl playerControl;

    private int videoWidth;

    private int videoHeight;

    private int rotation;

    AliyunPlayer(PlayerControl playerControl, int width, int height, int rotation) {
        // The check is done once here so every later method can call playerControl without a null
        // check.
        if (playerControl == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        this.playerControl = playerControl;
        this.videoWidth = width;
        this.videoHeight = height;
        this.rotation = rotation;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        playerControl.setOnPreparedListener(listener);
    }

    @Override
    public void setOnPlayCallbackListener(OnPlayCallback onPlayCallback) {
        playerControl.setOnPlayCallback(onPlayCallback);
    }

    @Override
    public void start() {
        Log.d(TAG, "player start");
        playerControl.start();
    }

    @Override
    public void seek(long position) {
        // The position is forwarded as given, with no clamping to getDuration.
        Log.d(TAG, "xxxxxffff java player seek to " + position);
        playerControl.seek(position);
    }

    @Override
    public void pause() {
        Log.d(TAG, "player pause");
        playerControl.pause();
    }

    @Override
    public void resume() {
        Log.d(TAG, "player resume");
        playerControl.resume();
    }

    @Override
    public void stop() {
        Log.d(TAG, "player stop");
        playerControl.pause();
        // Playback is paused and stopped before release tears the control down.
        playerControl.stop();
        playerControl.release();
    }

    @Override
    public long getCurrentPosition() {
        return playerControl.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return playerControl.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return playerControl.isPlaying();
    }


    @Override
    public int getVideoWidth() {
        // Returns the value given at construction; it is not refreshed from the player.
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public boolean isAudioSilence() {

        return playerControl.isAudioSilence();
    }

    @Override
    public void setAudioSilence(boolean shouldBeSilence) {
        playerControl.setAudioSilence(shouldBeSilence);

    }

    @Override
    public void setVolume(int volume) {
        playerControl.setVolume(volume);
    }

    @Override
    public void setDisplayMode(VideoDisplayMode mode) {
        // A null mode is ignored and no call is made. Otherwise the enum ordinal is sent, so the
        // native side depends on the declaration order of VideoDisplayMode, where the first
        // constant sends 0.
        if(mode != null) {
            playerControl.setDisplayMode(mode.ordinal());
        }
    }

    @Override
    public void setFillBackgroundColor(int color) {
        playerControl.setFillBackgroundColor(color);
    }
}
