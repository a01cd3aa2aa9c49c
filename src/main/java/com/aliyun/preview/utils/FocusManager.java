/*
 * Turns a tap on the preview into a Camera2 metering rectangle. onPreviewChanged must run first
 * with a positive size, because it creates the preview rect and the coordinate transformer that
 * getFocusArea reads; before that, getFocusArea dereferences a null rect. getFocusArea makes a
 * square whose side is a fraction of the preview width, centres it on the tap, and clamps it
 * inside the preview. It then maps the square through the transformer and rounds it to an integer
 * Rect, which is also kept in mFocusRect.
 */
package com.aliyun.preview.utils;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.util.Log;

import com.aliyun.Visible;

/**
 * 点击对焦区域计算相关处理类
 *
 */
@Visible
public class FocusManager {
    private static final String TAG = "FocusManager";

    private Rect mPreviewRect; // 预览尺寸
    private float mPostionX; // 点击获焦事件的x
    private float mPostionY; // 点击获焦事件的y

    private FocusCoordinateTransformer mTransformer; // 根据预览界面方向和尺寸等，对坐标系转化
    private Rect mFocusRect; // 点击获焦区域大小

    /**
     * camera2点击获焦时，计算Focus Space
     *
     * @param focusAreaSize 获焦区域边长
     * @param meteringWeight 区域权重
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private MeteringRectangle calcTapAreaForCamera2(int focusAreaSize, int meteringWeight) {
        // camera2获焦区域，是基于preview变换后的尺寸
        int left = clamp((int) mPostionX - focusAreaSize / 2, mPreviewRect.left, mPreviewRect.right - focusAreaSize);
        // With a 1080-wide preview and a 270 side, a tap at x=50 gives -85, clamped up to 0, and a
        // tap at x=1000 gives 865, clamped down to 810. Top is clamped the same way against the
        // preview height.
        int top = clamp((int) mPostionY - focusAreaSize / 2, mPreviewRect.top, mPreviewRect.bottom - focusAreaSize);
        RectF rect = new RectF(left, top, left + focusAreaSize, top + focusAreaSize);

        // The transformer was built from the display orientation, active array size and camera
        // type, so the output is in its coordinate space, not in preview pixels.
        mFocusRect = rectFToRect(mTransformer.transform(rect)); // 对变换后的preview坐标系，取范围转化
        Log.d(TAG, "calcTapAreaForCamera2, calculate Focus Area, mFocusRect = {" + mFocusRect.left + ", " +
                mFocusRect.top + ", " + mFocusRect.right + ", " + mFocusRect.bottom + "}");

        return new MeteringRectangle(mFocusRect, meteringWeight);
    }

    /**
     * 如果x>max,取max；如果x<min,取min
     */
    private int clamp(int x, int min, int max) {
        // The max bound is tested before min.
        if (x > max) {
            return max;
        }

        if (x < min) {
            return min;
        }

        return x;
    }

    /**
     * Math.round rounds halves upward, for example 10.5 to 11 and -10.5 to -10.
     */
    private Rect rectFToRect(RectF rectF) {
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private RectF rectToRectF(Rect rect) {
        return new RectF(rect);
    }

    /**
     * 根据点击坐标获取获焦区域
     *
     * @param postionX 点击坐标X
     * @param postionY 点击坐标Y
     * @param isSceneMode 是否场景模式
     */
    public MeteringRectangle getFocusArea(float postionX, float postionY, boolean isSceneMode) {
        this.mPostionX = postionX;
        this.mPostionY = postionY;
        // Integer division truncates: width 1080 gives 216 in scene mode and 270 otherwise.
        int focusAreaSize = mPreviewRect.width();
        // 场景模式下获焦区域为1/5宽，否则为1/4宽
        focusAreaSize = isSceneMode ? focusAreaSize / 5 : focusAreaSize / 4;

        return calcTapAreaForCamera2(focusAreaSize, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    /**
     * 在preview尺寸，大小改变时，需重新计算preview size, 重新配置FocusCoordinateTransformer
     *
     * @param width 预览宽
     * @param height 预览高
     * @param camera2DisplayOrientation Camera2预览界面方向
     * @param activeArraySize Camera2 Sensor尺寸
     * @param cameraType 相机类型
     */
    public void  onPreviewChanged(int width, int height, int camera2DisplayOrientation, Rect activeArraySize, int cameraType) {
        // A zero or negative size is ignored, so the previous rect and transformer stay in use.
        if (width > 0 && height > 0) {
            this.mPreviewRect = new Rect(0, 0, width, height);
            this.mTransformer = new FocusCoordinateTransformer(camera2DisplayOrientation, activeArraySize,
                    cameraType, rectToRectF(mPreviewRect));
        }
    }

}
