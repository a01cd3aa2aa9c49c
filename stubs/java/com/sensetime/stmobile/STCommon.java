// Stand-in for the SenseME SDK's STCommon: pixel formats and result codes.
package com.sensetime.stmobile;

public class STCommon {
    public static final int ST_PIX_FMT_GRAY8 = 0;
    public static final int ST_PIX_FMT_YUV420P = 1;
    public static final int ST_PIX_FMT_NV12 = 2;
    public static final int ST_PIX_FMT_NV21 = 3;
    public static final int ST_PIX_FMT_BGRA8888 = 4;
    public static final int ST_PIX_FMT_BGR888 = 5;
    public static final int ST_PIX_FMT_RGBA8888 = 6;

    public static final int ST_OK = 0;
    /** No valid licence: what every instance creation answers here. */
    public static final int ST_E_INVALID_AUTH = -13;
    public static final int ST_E_HANDLE = -2;
}
