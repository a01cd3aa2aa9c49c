package com.aliyun.preview.camera;

import com.aliyun.Visible;

/**
 * 相机图像数据信息类，描述图像的各个平面及数据格式。
 */
@Visible
public class AliyunImageInfo {

    /**
     * Set together with format by setAliyunImageInfo. The array is stored by reference, not
     * copied.
     */
    public AliyunPlane[] plane;

    public int format;

    public void setAliyunImageInfo(AliyunPlane[] plane, int format) {
        this.plane = plane;
        this.format = format;
    }

    /**
     * Aliyun image plane info class.
     */
    @Visible
    public static class AliyunPlane {
        public int width;
        public int pixelStride;
        public int height;
        public int stride;
        public byte[] data;

        /**
         * @param data        data
         * @param width       width
         * @param height      height
         * @param stride      stride
         * @param pixelStride plane pixelstride
         */
        public AliyunPlane(byte[] data, int width, int height, int stride, int pixelStride) {
            // Keeps the caller's byte array itself, so later writes to it change this plane.
            this.data = data;
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.pixelStride = pixelStride;
        }
    }
}
