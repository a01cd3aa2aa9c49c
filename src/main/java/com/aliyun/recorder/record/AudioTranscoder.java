/*
 * Cuts a time range out of a music file and transcodes it to destPath with the hardware AAC codec,
 * blocking the caller until the native transcoder reports exit or error. Each call makes a new
 * latch that the callback counts down after releasing the transcoder, while dispose frees the
 * native object separately.
 */
package com.aliyun.recorder.record;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeTranscode;
import com.struct.NativeStruct;

import java.util.concurrent.CountDownLatch;

public class AudioTranscoder {

    private CountDownLatch mLatch;
    private NativeTranscode mTranscoder = new NativeTranscode(0);
    private String cachePath = FileUtils.getTempDirectoryPath();

    public AudioTranscoder() {
    }

    public boolean transcoderMusic(String musicPath, String destPath, long start, long duration) {
        mLatch = new CountDownLatch(1);
        mTranscoder.setExtraParam(NativeStruct.QuRecorderKey.AudioCodecIdKey.getValue(),
                NativeStruct.QuAudioCodecIdValue.HardwareAAC.getValue());
        // Start and end are the given values times 1000, so start 2000 and duration 3000 give
        // 2,000,000 and 5,000,000.
        mTranscoder.setElementParam(musicPath, start * 1000, (start + duration) * 1000, 0L, 0, 0, 0, 0, 0);
        mTranscoder.init(0, 1, 0, 0, destPath, cachePath, 0L);
        mTranscoder.setCallback(new NativeTranscode.TranscodeCallback() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onError(int i) {
                mTranscoder.release();
                mLatch.countDown();
            }

            @Override
            public void onPartComplete(int i) {

            }

            @Override
            public void onExit(long l) {
                mTranscoder.release();
                mLatch.countDown();
            }

            @Override
            public void onRender() {

            }
        });
        int ret = mTranscoder.start();
        // Only a failed start returns false; after the wait the result is true whether onExit or
        // onError ended it.
        if (ret < 0) {
            return false;
        }
        try {
            mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void dispose() {
        mTranscoder.dispose();
    }
}
