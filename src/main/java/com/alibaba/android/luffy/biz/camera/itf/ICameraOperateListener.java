package com.alibaba.android.luffy.biz.camera.itf;

/**
 * 相机操作回调
 */

public interface ICameraOperateListener {
    /**
     * 切换比例
     *
     * @param ratio 相机各个比例
     */
    void changeCameraRatio(int ratio);
}
