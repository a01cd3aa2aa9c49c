/*
 * Starts a 16 kHz mono 16-bit capture from the microphone without reading any samples.
 * cancelRecord later stops and releases the recorder and clears the field.
 */
package com.alibaba.android.luffy.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * Opens the microphone for a moment, so the system asks for or checks the recording permission
 * before the user first holds the voice button.
 */
public class RecorderProbe {
    private static final String TAG = "RecorderProbe";
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord audioRecord;

    public void startRecord() {
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least SAMPLE_RATE / 10 * 2 = 3200 bytes, a tenth of a second of
            // 16-bit mono audio, or the device minimum if that is larger; Math.max also covers a
            // negative error result from getMinBufferSize.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, SAMPLE_RATE / 10 * 2));
            // If startRecording throws, the constructed recorder stays in audioRecord, so
            // cancelRecord still stops and releases it.
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "startRecord " + e);
        }
    }

    public void cancelRecord() {
        if (audioRecord == null) {
            return;
        }
        try {
            audioRecord.stop();
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "cancelRecord " + e);
        }
        // release runs even when stop threw, since stop throws on a recorder that never started;
        // clearing the field turns a second cancel into a no-op.
        audioRecord.release();
        audioRecord = null;
    }
}
