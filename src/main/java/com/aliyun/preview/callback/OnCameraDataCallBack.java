package com.aliyun.preview.callback;

import com.aliyun.Visible;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;

import java.util.List;
import java.util.SortedSet;

/**
 * <p>
 * 相机数据回调
 * <p>
 * 1.{@link #onDrawReady()}: 预览绘制准备好回调。
 * 2.{@link #onCameraDataBack(AliyunImageInfo, AliyunCameraInfo)}：相机数据回调。
 * 3.{@link #openFailed()}: 相机打开失败回调。
 * 4.{@link #onChoosePreviewSize(List, Size)} 选择摄像头预览尺寸。
 * 5.{@link #onChooseCameraFrameSize(SortedSet, Size)} 选择摄像头输出尺寸。
 * 6.{@link #onChoosePictureSize(SortedSet)} 选择摄像头图像捕获尺寸。
 */
@Visible
public interface OnCameraDataCallBack {
    /**
     * camera 数据回调
     *
     * @param cameraData       相机数据
     * @param aliyunCameraInfo 相机信息
     */
    void onCameraDataBack(AliyunImageInfo cameraData, AliyunCameraInfo aliyunCameraInfo);

    /**
     * 选择预览尺寸
     *
     * @param previewSupportedSize 支持的预览尺寸
     * @param defaultframeSize     默认尺寸
     * @return 选择出来的预览尺寸
     */
    Size onChoosePreviewSize(List<Size> previewSupportedSize, Size defaultframeSize);

    /**
     * 选择摄像头输出尺寸
     *
     * @param cameraFrameSizeSortedSet 支持的输出尺寸
     * @param previewSize              预览尺寸
     * @return 选择出来的摄像头输出尺寸
     */
    Size onChooseCameraFrameSize(SortedSet<Size> cameraFrameSizeSortedSet, Size previewSize);

    /**
     * @param pictureSizeSortedSet 支持的拍照尺寸
     * @return 返回的拍照的尺寸。
     */
    Size onChoosePictureSize(SortedSet<Size> pictureSizeSortedSet);

    /**
     * 预览绘制准备好
     */
    void onDrawReady();

    /**
     * 打开失败
     */
    void openFailed();

    /**
     * 返回默认的缩放倍数
     */
    float onChooseZoomFactor();
}
