package com.aliyun.preview.camera;

import android.graphics.ImageFormat;

import com.aliyun.Visible;

/**
 * 相机数据格式
 */
@Visible
public final class AliyunCameraDataFormat {
    //未知类型
    public static int ALIYUN_CAMERA_DATA_FORMAT_UNKNOW = 0;

    //NV12
    public static int ALIYUN_CAMERA_DATA_FORMAT_NV12 = 18;

    //NV21
    public static int ALIYUN_CAMERA_DATA_FORMAT_NV21 = ImageFormat.NV21;

    //YV12
    public static int ALIYUN_CAMERA_DATA_FORMAT_YV12 = ImageFormat.YV12;

}
