/*
 * Trims a clip by running the native transcoder over a time window and blocking the caller until
 * the native side reports exit or error. Each call creates a fresh latch and rebuilds the
 * transcoder if an earlier run's callback disposed of it. It then sets hardware AAC audio and
 * starts the native run. Both terminal callbacks dispose of the transcoder, clear the field and
 * release the latch.
 */
package com.aliyun.recorder.transcode;

import com.aliyun.common.utils.FileUtils;
import com.duanqu.transcode.NativeTranscode2;
import com.duanqu.transcode.NativeTranscode2InitStruct;
import com.media.params.AudioCodecType;
import com.media.params.ExtraParamKey;

import java.util.concurrent.CountDownLatch;

public class TrimTranscoder {
    private NativeTranscode2 transcoder;
    private CountDownLatch transcodeLatch;
    private String tempDirectory;

    public TrimTranscoder() {
        transcoder = new NativeTranscode2();
        tempDirectory = FileUtils.getTempDirectoryPath();
    }

    public void release() {
        if (transcoder != null) {
            transcoder.dispose();
            transcoder = null;
        }
    }

    /**
     * Returns false only when start() returns a negative code. Once the run has started, both exit
     * and error lead to true.
     */
    public boolean transcode(String intputPath, String outputPath, long startTime, long duration) {
        transcodeLatch = new CountDownLatch(1);
        if (transcoder == null) {
            transcoder = new NativeTranscode2();
        }
        transcoder.setExtraParam(ExtraParamKey.AudioCodecIdKey.getKey(),
                AudioCodecType.HardwareAAC.getValue());
        NativeTranscode2InitStruct initStruct = new NativeTranscode2InitStruct();
        initStruct.intputPath = intputPath;
        initStruct.outputPath = outputPath;
        // Times are scaled by 1000: start 2000 with duration 3000 gives a window from 2,000,000 to
        // 5,000,000.
        initStruct.startTime = startTime * 1000;
        initStruct.endTime = (startTime + duration) * 1000;
        initStruct.cb = new NativeTranscode2.TranscodeCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int error) {
                // Clearing the shared field makes the next transcode call build a new native
                // instance.
                transcoder.dispose();
                transcoder = null;
                transcodeLatch.countDown();
            }

            @Override
            public void onExit() {
                transcoder.dispose();
                transcoder = null;
                transcodeLatch.countDown();
            }
        };
        transcoder.init(initStruct);
        int ret = transcoder.start();
        // On this path nothing waits on the latch, and the transcoder is kept for reuse.
        if (ret < 0) {
            return false;
        }

        try {
            // An interrupt is only printed, and the method then returns true without waiting
            // further.
            transcodeLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

}
