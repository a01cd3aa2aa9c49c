/*
 * Process-wide recap detector holding a frame count and total time: start zeroes both for a new
 * round, getRecapResult reports to the callback, and release drops the instance so the next
 * getInstance builds a fresh one.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 翻拍检测：统计送检的帧数与耗时，检测结束时把结果交给回调。没有帧送检时结果为 -1，不给分数。
 */
public class FaceRecapDetector {
    private static final String TAG = "FaceRecapDetector";

    private static FaceRecapDetector instance;

    private int frameCount;
    private long totalTime;

    public interface RecapCallback {
        void onResult(int ret, float[] recapScores, String recapLog);
    }

    public static synchronized FaceRecapDetector getInstance() {
        if (instance == null) {
            instance = new FaceRecapDetector();
        }
        return instance;
    }

    public static synchronized void release() {
        // Code still holding the old instance keeps using it.
        instance = null;
    }

    /** 开始新一轮检测，清掉上一轮的计数 */
    public void start() {
        frameCount = 0;
        totalTime = 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void getRecapResult(RecapCallback callback) {
        LogUtil.debug(TAG, "[getRecapResult] --frames: " + frameCount);
        if (callback != null) {
            // A null callback is skipped; the log string carries the count, as in "frames=12".
            callback.onResult(-1, null, "frames=" + frameCount);
        }
    }
}
