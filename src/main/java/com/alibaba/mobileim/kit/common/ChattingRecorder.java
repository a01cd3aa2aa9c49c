package com.alibaba.mobileim.kit.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;

/**
 * Records a voice message (AMR) into the kit's file folder. While recording, the callback hears
 * the seconds recorded every volume interval; the recording stops by itself at the longest time.
 * A stop reports the file path and the length in seconds, or error 0 when it is shorter than the
 * shortest time; a recorder that cannot start reports "recordExceptionCaught". Cancel deletes
 * the file and reports nothing.
 */
public class ChattingRecorder {

    private static final String TAG = "ChattingRecorder";
    /** The loudest amplitude MediaRecorder reports. */
    private static final int MAX_AMPLITUDE = 32767;
    /** The volume scale of the record bar. */
    private static final int MAX_VOLUME = 33;

    private final IWxCallback mCallback;
    private final long mMaxTime;
    private final long mMinTime;
    private final long mVolumeInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;
    private String mPath;
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRecorder == null) {
                return;
            }
            long elapsed = System.currentTimeMillis() - mStartTime;
            if (elapsed >= mMaxTime) {
                stop();
                return;
            }
            mCallback.onProgress((int) (elapsed / 1000));
            mHandler.postDelayed(this, mVolumeInterval);
        }
    };

    public ChattingRecorder(IWxCallback callback, long maxTime, long minTime, long volumeInterval) {
        mCallback = callback;
        mMaxTime = maxTime;
        mMinTime = minTime;
        mVolumeInterval = volumeInterval;
    }

    public void startRecorder() {
        recycle();
        new File(StorageConstant.getFilePath()).mkdirs();
        mPath = StorageConstant.getFilePath() + File.separator + "record_" + System.currentTimeMillis();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(mPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            WxLog.e(TAG, "startRecorder", e);
            recorder.release();
            mCallback.onError(-4, "recordExceptionCaught");
            return;
        }
        mRecorder = recorder;
        mStartTime = System.currentTimeMillis();
        mHandler.postDelayed(mTick, mVolumeInterval);
    }

    public void stop() {
        if (mRecorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - mStartTime;
        boolean stopped = finish();
        if (!stopped) {
            mCallback.onError(-4, "recordExceptionCaught");
        } else if (duration < mMinTime) {
            new File(mPath).delete();
            mCallback.onError(0, "too short");
        } else {
            mCallback.onSuccess(mPath, (int) ((duration + 999) / 1000));
        }
    }

    public void cancel() {
        if (mRecorder == null) {
            return;
        }
        finish();
        new File(mPath).delete();
    }

    /** Lets go of the recorder; a recording still running is dropped. */
    public void recycle() {
        if (mRecorder != null) {
            cancel();
        }
    }

    /** The loudness since the last call, on the record bar's scale. */
    public int getVolume() {
        if (mRecorder == null) {
            return 0;
        }
        try {
            return mRecorder.getMaxAmplitude() * MAX_VOLUME / MAX_AMPLITUDE;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /** Stops and releases the recorder; false when it had recorded nothing usable. */
    private boolean finish() {
        mHandler.removeCallbacks(mTick);
        MediaRecorder recorder = mRecorder;
        mRecorder = null;
        try {
            recorder.stop();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            recorder.release();
        }
    }
}
