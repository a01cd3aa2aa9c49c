/*
 * Each constant except the default is a single bit value, so several can be combined with bitwise
 * OR into one int config; the two-thread value sets two bits, 65536 + 1048576 = 1114112.
 */
package com.sensetime.faceapi;

public interface StFaceConfig {
    /**
     * Zero sets no flag bits.
     */
    public int ST_FACE_DEFAULT_CONFIG = 0;
    /** !< 跟踪或检测时将原始图像缩小一倍处理*/
    public int ST_FACE_RESIZE_IMG_320W = 1 << 1;
    /** !< 跟踪或检测时将原始图像缩小两倍处理*/
    public int ST_FACE_RESIZE_IMG_640W = 1 << 2;
    /** !< 跟踪或检测时将原始图像缩小四倍处理*/
    public int ST_FACE_RESIZE_IMG_1280W = 1 << 3;
    /** !< 检测时使用关键点模型获取关键点*/
    public int ST_DETECT_ENABLE_ALIGN_21 = 1 << 8;
    /** !< 检测时使用关键点模型获取关键点*/
    public int ST_DETECT_ENABLE_ALIGN_106 = 1 << 9;
    /** !< 跟踪或检测时检测人脸尺寸较小的人脸*/
    public int ST_DETECT_SMALL_FACE = 1 << 10;
    /** !< 跟踪或检测时检测人脸尺寸较大的人脸*/
    public int ST_DETECT_LARGE_FACE = 1 << 11;
    /** !< 跟踪或检测时检测任意尺寸的人脸*/
    public int ST_DETECT_ANY_FACE = 1 << 12;
    /** !< 创建跟踪句柄时采用两个线程并发处理（检测线程、跟踪线程）*/
    public int ST_FACE_TRACKING_TWO_THREAD = (1 << 20) | (1 << 16);
}
