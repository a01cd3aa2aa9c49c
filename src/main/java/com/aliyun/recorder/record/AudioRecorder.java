/*
 * Records 44.1 kHz mono 16-bit PCM from the microphone on a dedicated thread and hands each buffer
 * to NativeAudio with a microsecond timestamp measured from setStartTime. When a data callback was
 * set before startRecord, a copy of every buffer is also posted to a HandlerThread. stopRecord
 * blocks the caller until the record thread has left its loop, released the AudioRecord and
 * counted down the stop latch. The expected order is setAudio and setAudioDataCallback, then
 * startRecord, then setStartTime, and finally stopRecord.
 */
package com.aliyun.recorder.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.duanqu.qupai.audio.NativeAudio;
import com.qu.preview.callback.OnAudioCallBack;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class AudioRecorder {

    private static final int BUFFER_SIZE_FACTOR = 2;
    private static final int SAMPLING_RATE_IN_HZ = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private boolean mRecording = false;
    private byte[] mRecBuf;
    private int mRecBufSize;
    private NativeAudio mNativeAudio;
    private int mResourceId = 0;
    /**
     * Volatile because the caller writes it while the record thread polls it in its loop
     * condition.
     */
    private volatile boolean mPendingStopRecord;
    private AudioCallback mCallback;
    private AudioRecord mAudioRecord;

    private CountDownLatch mStopCountDownLatch;
    private OnAudioCallBack mDataCallback;
    private HandlerThread mAudioDataBackThread;
    private Handler mHandler;
    private RecordThread mRecordThread;

    public AudioRecorder() {

    }

    public void setAudio(NativeAudio audio) {
        mNativeAudio = audio;
        if (mNativeAudio != null) {
            // The sound id is read once here and passed with each buffer to addSound.
            mResourceId = mNativeAudio.getSoundId();
        }
    }

    public void setAudioDataCallback(OnAudioCallBack callBack) {
        mDataCallback = callBack;
    }

    public interface AudioCallback {
        void hasPermission();
        void noPermission();
        void onStop();
        void onAudioStart(long recordStartTime);
    }

    public int getSoundId() {
        return mResourceId;
    }

    public void startRecord(AudioCallback callback) {
        this.mCallback = callback;

        mRecording = true;
        // The size is twice the platform minimum; a negative result from getMinBufferSize is an
        // error code, in which case no buffer is allocated.
        mRecBufSize = BUFFER_SIZE_FACTOR * AudioRecord.getMinBufferSize(SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG,
                AUDIO_FORMAT);
        if (mRecBufSize < 0) {
            Log.e("AudioRecorder", "audio buffer size error");
        } else {
            mRecBuf = new byte[mRecBufSize];
        }

        // The data thread exists only when the callback was set before this call.
        if (mDataCallback != null) {
            mAudioDataBackThread = new HandlerThread("audio data thread");
            mAudioDataBackThread.start();
            mHandler = new Handler(mAudioDataBackThread.getLooper());
        }

        mRecordThread = new RecordThread("AliyunAudioRecorder");
        mRecordThread.start();
    }

    public void stopRecord() {
        // A stop is ignored while another one is pending or when not recording, so a second caller
        // doesn't replace the latch the first is waiting on.
        if (!mPendingStopRecord && mRecording) {
            // The latch must exist before the record thread can see the stop request
            this.mStopCountDownLatch = new CountDownLatch(1);
            mPendingStopRecord = true;
            try {
                // Blocks until the record thread counts down at the end of run; an interrupt ends
                // the wait early, and the flags are reset anyway.
                mStopCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mPendingStopRecord = false;
            mRecording = false;
        }
    }

    public void setStartTime() {
        if (mRecordThread != null) {
            mRecordThread.setStartTime();
        }
    }

    private class RecordThread extends Thread {

        private boolean mHasPermission = true;
        private long mStartTime;

        public RecordThread(String name) {
            super(name);
        }

        /**
         * mCallback is used without a null check, so this needs startRecord to have supplied a
         * callback.
         */
        public void setStartTime() {
            mStartTime = System.nanoTime();
            mCallback.onAudioStart(mStartTime);
        }

        @Override
        public void run() {
            try {
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLING_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT,
                        mRecBufSize);
                mAudioRecord.startRecording();
            } catch (Exception e) {
                Log.e("AliYunLog", "Open audio record failed!");
                // Any failure opening or starting the microphone is reported as missing
                // permission.
                mHasPermission = false;
            }

            if (mNativeAudio == null) {
                mHasPermission = false;
            }

            // The permission result is reported only while no start time has been set.
            if (mStartTime == 0 && mCallback != null) {
                if (mHasPermission) {
                    mCallback.hasPermission();
                } else {
                    mCallback.noPermission();
                }
            }

            while (mRecording && !mPendingStopRecord) {
                int len = 0;
                try {
                    len = mAudioRecord.read(mRecBuf, 0, mRecBufSize);
                    // The whole buffer is copied because mRecBuf is overwritten by the next read;
                    // readLen tells the receiver how many bytes are valid.
                    final byte[] data = Arrays.copyOf(mRecBuf,mRecBufSize);
                    final int readLen = len;
                    if (null != mHandler && null != mDataCallback) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mDataCallback) {
                                    mDataCallback.onAudioDataBack(data,readLen);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }

                // A failed read, whether an exception left len at 0 or read returned an error
                // code, skips the native write.
                if (len <= 0) {
                    continue;
                }
                long currentTime = System.nanoTime();
                // Converts nanoseconds to microseconds, so 1,500,000,000 ns after the start gives
                // 1,500,000.
                long runTime = (currentTime - mStartTime) / 1000L;
                if (mNativeAudio != null) {
                    // The third value is len halved, which for 16-bit mono is the sample count:
                    // 4096 bytes give 2048 samples.
                    mNativeAudio.addSound(mResourceId, len, len / BUFFER_SIZE_FACTOR, mRecBuf, runTime);
                }
            }

            if (mCallback != null) {
                mCallback.onStop();
            }
            try {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            } catch (Exception e) {
                Log.e("AliYunLog", "Stop AudioRecord failed!", e);
            }
            if (null != mAudioDataBackThread) {
                mAudioDataBackThread.quit();
                mAudioDataBackThread = null;
            }

            // Clearing the start time makes the next run report permission again.
            this.mStartTime = 0;

            mPendingStopRecord = false;
            // The latch is released last, after the recorder and data thread are shut down, so
            // stopRecord returns only once cleanup is done.
            mStopCountDownLatch.countDown();
        }
    }
}
