/*
 * Computes and caches pixel offsets for the camera screen: how far the preview, title row, record
 * bar and AI scene tip sit from the screen edges for each capture ratio, allowing for a top
 * cutout. One shared instance reads the screen size, cutout height and fixed dp and resource sizes
 * when it is built. setContainerSize, or assertSameSize when the size has changed, stores a
 * container size and reruns updateLayout. updateLayout first picks spacing around a 16:9 preview,
 * then derives the record bar, tip and 1:1 mask from that result. Most getters only read these
 * fields, so until a size is set they return the constructor values.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * 控制相机页面的布局逻辑的管理类
 */
public class CameraLayoutManager {

    private final String logTag = "CameraUI";

    // 手机是否全面屏
    private boolean hasFringe = false;
    // 手机刘海的高度
    private int fringeHeight = 0;

    /**
     * Middle of the three bottom bar heights (min, mid, max) that resetMarginWhenTitleDown tries
     * in turn.
     */
    private int midBottomHeight;

    // 创建当前Preview的高度
    private int containerHeight = 0;
    /**
     * These start as the screen size and are replaced by setContainerSize; every layout formula
     * scales from them.
     */
    private int containerWidth = 0;

    // 3:4拍摄模式下, 顶部Mask高度
    private int topMaskHeight3_4 = 0;
    // 1:1拍摄模式下, 顶部Mask高度
    private int topMaskHeight1_1;

    // 旋转按钮， 闪光灯, 滤镜等基础操作按钮的到顶的距离（根据刘海屏幕情况有所不同）
    private int previewMargin = 0;
    // 分享, 返回按钮到顶部的距离
    private int titleMarginTop;

    /**
     * Floor for recordBarMarginBottom, and its value whenever no space is left below the 16:9
     * preview.
     */
    private int defaultRecordBarMargin;

    /**
     * previewMargin is chosen so that the space left below the preview lands between these two
     * bounds when the screen allows it.
     */
    private int maxBottomHeight;
    private int minBottomHeight;
    private int titleOperateHeight;

    private int recordBarGap;
    private int progressWidth;
    private int recordBarMarginBottom;

    /**
     * Starts at a resource value and is only ever raised by resetAISceneTitleLayoutParams, never
     * reset, so each later layout starts from the last adjusted value.
     */
    private int aiSceneTipMarginBottom;
    private int aiSceneTipHeight;

    /**
     * 根据当前空间的排版计算出AI场景提醒的幅度
     */
    private void resetAISceneTitleLayoutParams() {
        // 判断预览区域高度和底部控制栏高度
        final int previewHeight = (int) (containerWidth * 4 / 3f);
        // Subtracting the 3:4 top mask from this gives the distance from the screen bottom to the
        // 4:3 preview's bottom edge: 1080x2340 with mask 264 gives 2340-1440-264 = 636.
        final int bottomTitleMarginTop = containerHeight - previewHeight;

        // 预览区域是否有重叠区域
        if (aiSceneTipMarginBottom >= bottomTitleMarginTop - topMaskHeight3_4) {
            return;
        }

        // 预览区域最上方是否在UI绘制位置的上方， 不在则不处理
        if (aiSceneTipMarginBottom + aiSceneTipHeight <= bottomTitleMarginTop - topMaskHeight3_4) {
            return;
        }

        // Reached only when the tip straddles that edge. The tip is lifted so its bottom sits on
        // the edge: margin 600 and height 80 against edge 636 becomes 636.
        aiSceneTipMarginBottom = bottomTitleMarginTop - topMaskHeight3_4;
        LogUtils.i(logTag, "resetAISceneTitleLayoutParams " + aiSceneTipMarginBottom);
    }

    /**
     * 当CI页面处于正常页面的时候，重新绘制下半部分底部页面UI的幅度
     *
     * @param previewHeight 预览区域的高度
     */
    private void resetMarginWhenTitleDown(float previewHeight) {
        LogUtils.i(logTag, "resetMarginWhenTitleDown");
        // Uses the largest bottom bar that fits, trying max, then mid, then min. With preview 1920
        // and bars 156/132/114, a 2100 container gives margin 24, 2060 gives 8 and 2040 gives 6.
        // If even min does not strictly fit, all leftover space goes above the preview; this is
        // negative when the container is shorter than the preview.
        if (minBottomHeight + previewHeight >= containerHeight) {
            previewMargin = (int) (containerHeight - previewHeight);
        } else if (maxBottomHeight + previewHeight < containerHeight) {
            previewMargin = (int) (containerHeight - (maxBottomHeight + previewHeight));
        } else if ((midBottomHeight + previewHeight < containerHeight)) {
            previewMargin = (int) (containerHeight - (midBottomHeight + previewHeight));
        } else {
            previewMargin = (int) (containerHeight - (minBottomHeight + previewHeight));
        }

        // 计算titleMarginTop
        if (hasFringe) {
            // Keeps the title out of the cutout by taking the larger of previewMargin and
            // fringeHeight.
            titleMarginTop = previewMargin < fringeHeight ? fringeHeight : previewMargin;
        } else {
            titleMarginTop = previewMargin;
        }
    }

    /**
     * 当CI页面向上调节的时候，重新绘制下半部分底部UI的幅度
     *
     * @param previewHeight 预览区域的高度
     */
    private void resetMarginWhenTitleUp(float previewHeight) {
        LogUtils.i(logTag, "resetMarginWhenTitleUp");
        // When half the free space exceeds the largest bar, the bar gets exactly maxBottomHeight
        // and the rest goes on top. For example, container 2340, preview 1920 and max 156 give
        // halfSpace 210, so previewMargin is 264.
        int halfSpace = (int) ((containerHeight - previewHeight) / 2f);
        LogUtils.i(logTag, "resetMarginWhenTitleUp halfSpace " + halfSpace + ", MAX_BOTTOM_HEIGHT " + maxBottomHeight + ", mTitleOperateHeight " + titleOperateHeight);
        if (halfSpace > maxBottomHeight) {
            previewMargin = (int) (containerHeight - previewHeight - maxBottomHeight);
        } else {
            // This is the space left once the smallest bar is placed. If the title row does not
            // fit in it, the bar grows to max when the space allows, otherwise margin is 0. If the
            // row fits, the top gets titleOperateHeight, and any space below beyond max moves to
            // the top.
            int spaceArea = (int) (containerHeight - previewHeight - minBottomHeight);
            if (spaceArea < titleOperateHeight) {
                if (spaceArea >= maxBottomHeight - minBottomHeight) {
                    previewMargin = (int) (containerHeight - previewHeight - maxBottomHeight);
                } else {
                    previewMargin = 0;
                }
            } else {
                previewMargin = titleOperateHeight;
                if ((int) (containerHeight - previewMargin - previewHeight) > maxBottomHeight) {
                    previewMargin = (int) (containerHeight - maxBottomHeight - previewHeight);
                }
            }
        }

        // 设置titleMarginTop
        if (hasFringe) {
            // Centres the title between the cutout bottom and the preview top when both fit:
            // margin 264, cutout 80 and row 126 give 264-126-29 = 109. Otherwise the title sits at
            // previewMargin.
            titleMarginTop = ((titleOperateHeight + fringeHeight) > previewMargin) ? (previewMargin) : (previewMargin - titleOperateHeight - ((previewMargin - fringeHeight - titleOperateHeight) / 2));
        } else {
            // Centres the title in the band from the screen top to previewMargin: 264 with row 126
            // gives 69.
            titleMarginTop = (titleOperateHeight > previewMargin) ? (previewMargin) : (previewMargin - titleOperateHeight - ((previewMargin - titleOperateHeight) / 2));
        }
    }

    /**
     * Offsets the record bar from the space below the 16:9 preview and never goes under the
     * default: 2340-264-1920 = 156, plus gap 30 gives 186.
     */
    private void resetRecordBarMarginBottom(int previewHeight) {
        // 5块模式下， 判断录制按钮的位置是否合理
        int bottomSpace = containerHeight - previewMargin - previewHeight;
        if (bottomSpace <= 0) {
            recordBarMarginBottom = defaultRecordBarMargin;
            return;
        }

        bottomSpace = bottomSpace + recordBarGap;
        recordBarMarginBottom = bottomSpace > defaultRecordBarMargin ? bottomSpace : defaultRecordBarMargin;
    }

    /**
     * 调整1:1模式下, 顶部Mask的高度
     */
    private void resetTopMaskHeight1_1() {
        // 判断预览区域高度和底部控制栏高度
        final int previewHeight = containerWidth;
        // The square preview is as wide as the container and sits under topMaskHeight1_1; this is
        // the distance from the screen bottom to its bottom edge.
        final int bottomTitleMarginTop = containerHeight - (previewHeight + topMaskHeight1_1);

        int aiSceneTipTop = aiSceneTipMarginBottom + aiSceneTipHeight;
        // 预览区域是否有重叠区域
        if (aiSceneTipMarginBottom >= bottomTitleMarginTop) {
            return;
        }

        // 预览区域最上方是否在UI绘制位置的上方， 不在则不处理
        if (aiSceneTipTop <= bottomTitleMarginTop) {
            return;
        }

        // 下方中间排的操作栏依然在预览区域的里面, 将topMask高度增加，使得操作栏上方有足够的留白
        topMaskHeight1_1 = containerHeight - aiSceneTipTop - previewHeight;
        topMaskHeight1_1 = topMaskHeight1_1 < 0 ? 0 : topMaskHeight1_1;
        LogUtils.i(logTag, "resetTopMaskHeight1_1 " + bottomTitleMarginTop + ", " + aiSceneTipTop);
    }

    /**
     * The order of steps matters: previewMargin becomes the 3:4 mask before the record bar and tip
     * steps read it, and the 1:1 step then reads the tip margin the tip step may have raised.
     */
    private void updateLayout() {
        // 屏幕比例小于16:9的手机
        if (Float.compare(16 / 9f, containerHeight / (float) containerWidth) > 0) {
            // Containers shorter than 16:9 put previews at the top and skip the later steps, so
            // the record bar, tip and 1:1 mask keep their earlier values; exactly 16:9 takes the
            // path below.
            topMaskHeight3_4 = 0;
            previewMargin = 0;
            titleMarginTop = 0;
            return;
        }

        // 适配FULL 屏幕的手机
        float previewHeight = 16 * containerWidth / 9f;
        // Chooses TitleUp only when the smallest bar, the preview and the title row all fit:
        // 114+1920+126 = 2160 < 2340.
        if (minBottomHeight + previewHeight + titleOperateHeight >= containerHeight) {
            resetMarginWhenTitleDown(previewHeight);
        } else {
            resetMarginWhenTitleUp(previewHeight);
        }
        topMaskHeight3_4 = previewMargin;

        resetRecordBarMarginBottom((int) previewHeight);
        resetAISceneTitleLayoutParams();
        resetTopMaskHeight1_1();
    }

    /**
     * A null context falls back to the top activity, then to the application; a finishing activity
     * is swapped for the application before resources are read.
     */
    private CameraLayoutManager(@NonNull Context context) {
        if (null == context) {
            context = ActivityStack.getInstance().getTopActivity();
            if (null == context) {
                context = RBApplication.getInstance();
            }
        }

        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                context = RBApplication.getInstance();
            }
        }

        fringeHeight = DisplayUtils.getSafeAreaTop();
        hasFringe = fringeHeight > 0;
        LogUtils.i(logTag, "mFringeHeight " + fringeHeight + ", " + hasFringe);

        int width = SystemUtils.getScreenWidth();
        int height = SystemUtils.getScreenHeight();
        Resources resources = context.getResources();

        // No layout is computed here, so previewMargin and titleMarginTop stay 0 until a container
        // size is set.
        containerHeight = height;
        containerWidth = width;

        maxBottomHeight = SystemUtils.dp2px(context, 52f);
        minBottomHeight = SystemUtils.dp2px(context, 38f);
        midBottomHeight = SystemUtils.dp2px(context, 44f);

        titleOperateHeight = SystemUtils.dp2px(context, 42f);

        recordBarGap = SystemUtils.dp2px(context, 10f);
        progressWidth = resources.getDimensionPixelSize(R.dimen.camera_progress_width);

        defaultRecordBarMargin = resources.getDimensionPixelSize(R.dimen.camera_progress_bottom_margin);
        recordBarMarginBottom = defaultRecordBarMargin;

        // AI Scene的UI
        aiSceneTipMarginBottom = resources.getDimensionPixelSize(R.dimen.effect_camera_ai_scene_tips_margin_bottom);
        aiSceneTipHeight = resources.getDimensionPixelSize(R.dimen.effect_camera_ai_scene_tips_height);
        LogUtils.i(logTag, "init " + aiSceneTipMarginBottom);

        // 计算3:4拍摄区域的高度
        if (Float.compare(height / (float) width, 16 / 9f) <= 0) {
            LogUtils.i(logTag, "mobile screen ratio <= [9:16]");
            topMaskHeight1_1 = SystemUtils.dp2px(context, 54f);
            topMaskHeight3_4 = 0;
        } else {
            LogUtils.i(logTag, "mobile screen ratio > [9:16]");
            topMaskHeight1_1 = resources.getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
            topMaskHeight3_4 = resources.getDimensionPixelSize(R.dimen.camera_top_mask_3_4);
        }
        LogUtils.i(logTag, "mTopMaskHeight3_4 " + topMaskHeight3_4);
    }

    private static CameraLayoutManager instance;

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized CameraLayoutManager getInstance(@NonNull Context context) {
        if (null == instance) {
            instance = new CameraLayoutManager(context);
        }

        return instance;
    }

    /**
     * 获取底部中间录制按钮的margin bottom
     */
    public int getRecordBarMarginBottom() {
        return recordBarMarginBottom;
    }

    /**
     * 设置CIPage的Container的尺寸
     *
     * @param width  宽度
     * @param height 高度
     */
    public void setContainerSize(int width, int height) {
        containerHeight = height;
        containerWidth = width;
        LogUtils.i(logTag, "setContainerSize " + width + ", " + height);
        updateLayout();
    }

    /**
     * 获取视频裁剪区域距离顶部的高度
     *
     * @param captureMode 录制模式
     */
    public int getPreviewTopMargin(int captureMode) {
        switch (captureMode) {
            case 0: // 3:4模式下
                return topMaskHeight3_4;
            case 1:
                // Mode 1 adds the cutout height to the 1:1 mask; unknown modes give 0.
                return hasFringe ? (topMaskHeight1_1 + fringeHeight) : topMaskHeight1_1;
            case 2: // 16:9模式
                return previewMargin;
            default:
                return 0;
        }
    }

    /**
     * 获取1:1录制时屏幕顶部Mask的高度
     */
    public int getTopMaskHeight1_1() {
        return topMaskHeight1_1;
    }

    /**
     * 获取AI场景底部距离底部的距离
     */
    public int getAISceneTipMarginBottom() {
        return aiSceneTipMarginBottom;
    }

    /**
     * 获取标题栏距离顶部的距离
     */
    public int getTitleMarginTop() {
        return titleMarginTop;
    }

    /**
     * 获取编辑页面绘制预览的宽度，便于拍摄与编辑宽度保持一致
     */
    public int getCameraPreviewWidth() {

        // Reads the screen, not the container, and returns the smaller of the screen width and
        // height*9/16: 1080x1600 gives 900, 1080x2340 gives 1080.
        int width = SystemUtils.getScreenWidth();
        int itemHeight = SystemUtils.getScreenHeight() * 9 / 16;
        return width >= itemHeight ? itemHeight : width;
    }

    /**
     * 获取当前ContainerView的高度
     */
    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * 判断当前容器尺寸是否发生变化
     * @param width
     * @param height
     */
    public void assertSameSize(int width, int height) {
        LogUtils.i(logTag, "w " + width + ", h" + height);
        // Recomputes only when a dimension differs from the stored size.
        if (containerWidth == width && containerHeight == height) {
            return;
        }

        setContainerSize(width, height);
    }
}
