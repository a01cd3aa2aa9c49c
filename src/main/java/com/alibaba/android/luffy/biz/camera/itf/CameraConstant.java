/*
 * Holds the integer codes shared across the camera package: capture modes, recording aspect
 * ratios, recording time limits and record or effect type codes. Each group starts again from 0,
 * so a value only has meaning next to the group it is compared with.
 */
package com.alibaba.android.luffy.biz.camera.itf;

public class CameraConstant {
    public static final int CAMERA_MODE_NORMAL = 0;//正常模式
    public static final int CAMERA_MODE_EFFECT_1_1 = 1;//效果模式(1:1的拍摄尺寸)
    public static final int CAMERA_MODE_EFFECT_NORMAL = 2;//效果模式(非1:1的拍摄尺寸)
    public static final int CAMERA_MODE_ANIMOJI = 3;//动画模式
    public static final int CAMERA_MODE_SCAN = 4;//扫码模式

    public static final int RATIO_3_4 = 0;   // 3:4视频录制比例
    public static final int RATIO_1_1 = 1;   // 1:1视频录制比例
    public static final int RATIO_16_9 = 2;  // 16:9视频录制比例

    /**
     * Limits are written as a count times 1000, giving 10000 for the normal maximum and 30000 for
     * the animoji-change maximum, in the same unit as the 200 begin threshold below.
     */
    public static final int DEFAULT_MAX_RECORDING_TIME = 10 * 1000;         // 最大录制时长
    public static final int DEFAULT_CHANGE_ANIMOJI_MAX_RECORDING_TIME = 30 * 1000;//换形象录制最大时长
    public static final int DEFAULT_MIN_RECORDING_TIME = 1 * 1000;          // 最小录制时长
    public static final int DEFAULT_MIN_BEGIN_RECORDING_TIME = 200;         // 最小录制开始时间

    /**
     * Type codes run 0 through 6 with no gaps and overlap the mode codes in value only.
     */
    public static final int TYPE_ANIMOJI_RECORD_NORMAL = 0;//正常录制，不可编辑
    public static final int TYPE_ANIMOJI_RECORD_CHARACTER = 1;//有形象，可以编辑
    public static final int TYPE_ANIMOJI_RECORD_MSG = 2;//有形象，可以发桃气
    public static final int TYPE_EFFECT_CHANGE_PHOTO = 3;     // 换照片
    public static final int TYPE_EFFECT_SEND_MSG = 4;     // 发祝福
    public static final int TYPE_ANIMOJI_RECORD_SAY_HELLO = 5;// 选形象，录制段拍，不可录太长
    public static final int TYPE_SCAN_CAN_BACK = 6;// 二维码页支持返回
}
