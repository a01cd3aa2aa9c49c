/*
 * Plays a configured audio source through a NativeAudioPlayer: init stores source, seek, start,
 * duration, rate and loop, and start builds a fresh native player from them, while stop tears that
 * player down and clears it. Start and stop hold one lock so they don't interleave, and the
 * handler routes the two message codes to the same private routines.
 */
package com.aliyun.recorder.audio;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.audio.NativeAudioPlayer;

public class AudioPlayer {

    private static final int MSG_AUDIO_PLAY_START = 1;
    private static final int MSG_AUDIO_PLAY_STOP = 2;

    private Handler mHandler;
    private String mSource;
    private long mSeekTime;
    private long mStartTime;
    private long mDuration;
    private float mRate = 1.0f;
    private boolean mLoop;
    private boolean mInited;
    private NativeAudioPlayer mPlayer;

    private Object mLock = new Object();

    public AudioPlayer() {
        Handler.Callback callback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_AUDIO_PLAY_START) {
                    AudioPlayer.this.startPlayAudio();
                } else if (msg.what == MSG_AUDIO_PLAY_STOP) {
                    AudioPlayer.this.stopPlayAudio();
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        };
        // The one-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        mHandler = new Handler(callback);
    }

    public void init(String source, long seekTime, long startTime, long duration, float rate, boolean loop) {
        mSource = source;
        mSeekTime = seekTime;
        mStartTime = startTime;
        mDuration = duration;
        mRate = rate;
        mLoop = loop;
        mInited = true;
    }

    private void startPlayAudio() {
        // Nothing plays until init has been called once; later init calls only affect the next
        // start.
        if (!mInited) {
            return;
        }
        mPlayer = new NativeAudioPlayer();
        int ret = mPlayer.addSource(mSource, mSeekTime, mStartTime, mDuration, mLoop);
        // A negative result is only logged; init, tempo and play still run, which the log
        // describes as playing empty music.
        if (ret < 0) {
            Log.e("AliYunLog", "Add source[path:" + mSource + "] failed, so play empty music!" + " return " + ret);
        }

        mPlayer.init();
        // The tempo is the reciprocal of the rate, so a rate of 2.0 passes 0.5.
        mPlayer.setTempo(ret, 1.0f / mRate);
        mPlayer.play();
    }

    public void start() {
        synchronized (mLock) {
            startPlayAudio();
        }
    }

    private void stopPlayAudio() {
        // With no player, a stop does nothing, so repeated stops are harmless.
        if (mPlayer != null) {
            mPlayer.pause();
            mPlayer.release();
            mPlayer.dispose();
            mPlayer = null;
        }
    }

    public void stop() {
        synchronized (mLock) {
            stopPlayAudio();
        }
    }

    public void setAudioCallback(NativeAudioPlayer.AudioCallback callback) {
        // This only reaches a player that already exists, so it must follow start; each start
        // builds a new player, so the callback has to be set again.
        if (mPlayer != null) {
            mPlayer.setCallback(callback);
        }
    }
}
