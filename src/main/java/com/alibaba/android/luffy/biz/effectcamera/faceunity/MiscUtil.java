package com.alibaba.android.luffy.biz.effectcamera.faceunity;

import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;

/**
 * Small helpers of the animoji recorder.
 */
public class MiscUtil {
    public static final long NANO_IN_ONE_MILLI_SECOND = 1000000L;

    /** Path of a new video file for an animoji recording. */
    public static String getFUVideoFileName() {
        return RbFileUtil.getCameraVideoPath();
    }
}
