/*
 * Base for widgets on a FaceLivenessLayout that are sized against a 750 by 1334 design and
 * rescaled to the real screen. Subclasses override the empty lifecycle hooks.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.view.WindowManager;

import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;

/**
 * <pre>
 *
 * @tips 布局scale调整帮助类
 */
public abstract class ScaledLayoutHelper {
    protected WindowManager windowManager;
    protected FaceLivenessLayout layout;
    protected final int designWidth;
    protected final int designHeight;

    public ScaledLayoutHelper(FaceLivenessLayout layout, WindowManager windowManager) {
        this.designWidth = 750;
        this.designHeight = 1334;
        this.layout = layout;
        this.windowManager = windowManager;
    }

    /**
     * Scales a design value by the ratio of actual to design size. Example: a height of 100 on a
     * 2668-pixel screen gives 200, and a width of 375 on a 1080-pixel screen gives 540 after
     * rounding.
     */
    protected int scaleHeight(float originalHeight, int actualHeight) {
        return Math.round(originalHeight * actualHeight / (float)designHeight);
    }

    protected int scaleWidth(float originalWidth, int actualWidth) {
        return Math.round(originalWidth * actualWidth / (float) designWidth);
    }

    /**
     * Unlike the size helpers, this keeps the fractional result and always scales by height.
     */
    protected float scaleTextSize(float originalSize, int actualHeight) {
        return originalSize * actualHeight / (float) designHeight;
    }

    /** 查找控件，在使用控件前调用 */
    public void initWidget() {
    }

    /** 按人脸圆框的中心和直径（像素）调整位置 */
    public void fitInActualScreen(Point circleCenter, int circleDiameter) {
    }

    public void showWidget() {
    }

    public void hideWidget() {
    }

    public void destroyWidget() {
    }

    /** 按当前主题设置颜色和图片 */
    public void applyTheme() {
    }
}
