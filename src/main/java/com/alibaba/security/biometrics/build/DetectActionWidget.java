/*
 * Drives the on-screen guidance of a face liveness check: a circular mask with amplitude bars, a
 * main prompt, short text or image hints, an animated action guide, and a waiting panel with a
 * scanning line. initWidget has to run first, because it looks up the views and loads the scan
 * animation; fitInActualScreen then sizes those views around the face circle using the display
 * size. startDetectAction sets the prompt, resets the amplitude bars and schedules the action
 * guide on a Handler, and that scheduled task shares lastGuidanceTime with showActionGuidance so
 * that guides are spaced apart. Mask changes are posted to the UI thread through the layout, and
 * destroyWidget cancels the pending tasks and animations.
 */
package com.alibaba.security.biometrics.build;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.face.auth.view.MaskView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector.DetectType;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * Widget UI类，封装动作检测控件.
 *
 */
public class DetectActionWidget extends ScaledLayoutHelper {

    private static final String TAG = "DetectActionWidget";

    /**
     * 相对layout，整个活体检测widget布局
     */
    private RelativeLayout widgetLayout;

    /**
     * 相对layout，包括动作引导图、动作描述文字
     */
    private RelativeLayout actionGuidanceLayout;

    /**
     * 动作引导图
     */
    private ImageView actionGuidanceImage;

    /**
     * 引导图下方的动作描述文字
     */
    private TextView actionGuidanceDesc;

    /**
     * 主提示文字
     */
    private TextView mainPromptView;

    /**
     * 瞬时图片提示
     */
    private ImageView immediateImageView;

    /**
     * 瞬时文字提示框
     */
    private RelativeLayout textGuidanceLayout;

    /**
     * 提示框的文字
     */
    private TextView textGuidanceText;

    /**
     * 遮罩层
     */
    private MaskView maskView;

    /**
     * 遮罩层的模糊图
     */
    private View maskBlurView;

    /**
     * 等待标识布局
     */
    private RelativeLayout waitingLayout;

    /**
     * 等待标志图像
     */
    private ImageView waitingImage;

    /**
     * 等待时的扫描控件布局
     */
    private RelativeLayout waitingScanLayout;

    /**
     * 等待时的扫描遮罩
     */
    private View waitingScanMask;

    /**
     * 等待时的扫描线
     */
    private ImageView waitingScanLine;

    /**
     * 等待时的提示文字
     */
    private TextView waitingText;

    /**
     * 扫描线的动画
     */
    private Animation scanAnimation;

    /**
     * 幅度开始为0的时间
     */
    private long lastAmplitudeTime = -1;

    /**
     * 上一次动作引导结束的时间
     */
    private long lastGuidanceTime = 0;

    /**
     * 动作引导图展示时延迟执行的Runnable
     */
    private Runnable actionGuidanceRunnable;

    /**
     * 动作引导图结束时延迟执行的Runnable
     */
    private Runnable actionGuidanceEndRunnable;

    /**
     * 延迟任务Handler
     */
    private Handler uiHandler = new Handler();

    /**
     * Screen size passed in at construction; in this class it only reaches the mask view, in
     * initWidget, while fitInActualScreen reads the display size separately.
     */
    private int screenHeight;

    private int screenWidth;

    /**
     * Stores the screen size and passes the layout and window manager to the base helper; no views
     * are resolved until initWidget runs.
     */
    public DetectActionWidget(FaceLivenessLayout layout, WindowManager windowManager,
                              int screenHeight, int screenWidth) {
        super(layout, windowManager);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    /**
     * 初始化视图
     */
    @Override
    public void initWidget() {
        LogUtil.debug(TAG, "[initWidget] start ...");

        // Every view field is resolved here and nowhere else, so the public show and hide methods
        // that touch views without a null check depend on this method having run.
        widgetLayout = ViewFinder.findView(layout, R.id.abfl_widget_detectaction, RelativeLayout.class);

        actionGuidanceLayout = ViewFinder.findView(layout, R.id.abfl_widget_da_actionGuidance, RelativeLayout.class);
        actionGuidanceImage = ViewFinder.findView(layout, R.id.abfl_widget_da_actionGuidance_image, ImageView.class);
        actionGuidanceDesc = ViewFinder.findView(layout, R.id.abfl_widget_da_actionGuidance_desc, TextView.class);

        mainPromptView = ViewFinder.findView(layout, R.id.abfl_widget_da_mainPrompt, TextView.class);

        immediateImageView = ViewFinder.findView(layout, R.id.abfl_widget_da_imageImmediateGuidance, ImageView.class);

        textGuidanceLayout = ViewFinder.findView(layout, R.id.abfl_widget_da_textImmediateGuidance, RelativeLayout.class);
        textGuidanceText = ViewFinder.findView(layout, R.id.abfl_widget_da_textImmediateGuidance_text, TextView.class);

        maskBlurView = ViewFinder.findView(layout, R.id.abfl_widget_da_maskview_blurview, ImageView.class);
        maskView = ViewFinder.findView(layout, R.id.abfl_widget_da_maskview, MaskView.class);
        // The mask's screen size is applied in a task posted through the layout rather than right
        // away, and invalidate makes the mask redraw with the new size.
        layout.postToUi(new Runnable() {
            @Override
            public void run() {
                maskView.setScreenHeight(screenHeight);
                maskView.setScreenWidth(screenWidth);
                maskView.invalidate();
            }
        });

        waitingLayout = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting, RelativeLayout.class);
        waitingImage = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting_image, ImageView.class);

        waitingScanLayout = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting_scan, RelativeLayout.class);
        waitingScanMask = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting_scan_mask, View.class);
        waitingScanLine = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting_scan_line, ImageView.class);
        waitingText = ViewFinder.findView(layout, R.id.abfl_widget_da_waiting_text, TextView.class);
        // A single animation instance is loaded here and later started on both the scan line and
        // the scan mask, so the two move together.
        scanAnimation = AnimationUtils.loadAnimation(
                layout.getContext(), R.anim.anim_face_scan_line_trans);
        LogUtil.debug(TAG, "[initWidget] ... end");
    }

    /**
     * 控件是否可见
     */
    public boolean isWidgetVisible() {
        return widgetLayout.getVisibility() == View.VISIBLE;
    }

    public void showWidget() {
        LogUtil.debug(TAG, "[showWidget] start ...");
        widgetLayout.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "[showWidget] ... end");
    }

    /**
     * UI渐隐放大过程
     *
     * @param startScale
     * @param endScale
     * @param scaleDuration 缩放动画的时间
     * @param callback      {@link MaskView.ScaleCallback} 渐隐渐大动画的双回调
     */
    public void startScaleMaskView(float startScale, float endScale, long scaleDuration, final MaskView.ScaleCallback callback) {
        LogUtil.debug(TAG, "[startScaleMaskView] start ... --startScale: " + startScale
                + " endScale: " + endScale + " duration: " + scaleDuration);

        // The widget is made visible first so that the mask's scale animation can be seen.
        showWidget();

        // The blur view covers the mask while it scales and is hidden again only in onScaleEnd
        // below.
        maskBlurView.setVisibility(View.VISIBLE);
        maskView.startScale(startScale, endScale, scaleDuration, new MaskView.ScaleCallback() {

            @Override
            public void onScaleStart() {
                // The caller may pass a null callback; both events are then handled only by this
                // wrapper.
                if (callback != null) {
                    callback.onScaleStart();
                }
            }

            @Override
            public void onScaleEnd() {
                if (callback != null) {
                    callback.onScaleEnd();
                }
                // The caller's onScaleEnd runs before the blur is removed.
                maskBlurView.setVisibility(View.GONE);
            }
        });
        LogUtil.debug(TAG, "[startScaleMaskView] ... end");
    }

    /**
     * 展示动作校验方法返回的错误提示
     */
    public void showImmediateGuidance(int detectError) {
        LogUtil.debug(TAG, "[showImmediateGuidance] start ... --detectError: " + detectError);
        // Starts empty; any code without a case, and the two rotation-mode-only cases outside
        // rotation mode, leave it empty, and nothing is then shown or reported.
        String toast = "";
        FaceLivenessActivity activity = layout.getActivity();
        Resources resources = activity.getResources();
        switch (detectError) {
            case 1001:
                //环境过暗
                toast = resources.getString(R.string.face_detect_toast_too_dark);
                break;
            case 1060:
                //环境过亮
                toast = resources.getString(R.string.face_liveness_env_too_bright);
                break;
            case 1006:
                //没有检测到动作
                toast = resources.getString(R.string.face_detect_toast_no_dectect_action);
                break;
            case 1002:
                //人脸不在检测区域
                toast = DisplayUtil.isRotationMode() ? resources.getString(R.string.face_detect_toast_not_in_region) : "";
                break;
            case 1013:
                //不符合俯仰角要求
                toast = resources.getString(R.string.face_detect_toast_pitch_angle_not_suitable);
                break;
            case 1004:
                //晃动过大
                toast = resources.getString(R.string.face_detect_toast_too_shake);
                break;
            case 1053:
                //动作过小
                toast = resources.getString(R.string.face_detect_toast_action_too_small);
                break;
            case 1007:
                //距离太近
                toast = resources.getString(R.string.face_detect_toast_too_close);
                break;
            case 1008:
                //距离太远
                toast = resources.getString(R.string.face_detect_toast_too_far);
                break;
            case 1055:
                //人脸光照不足
                toast = resources.getString(R.string.face_detect_toast_face_light);
                break;
            case 1054:
                //抬起手机
                toast = DisplayUtil.isRotationMode() ? resources.getString(R.string.face_detect_toast_raise_phone) : "";
                break;
            default:
        }

        // Only a non-blank hint is reported and shown; with a blank one the visible hints are left
        // as they were.
        if (!HexUtil.isBlank(toast)) {
            Bundle bundle = new Bundle();
            bundle.putString("hint_c", toast);
            // Each hint that is shown is also sent as an event under the key "hint_c", the same
            // way showMainPrompt reports its text.
            CrashReporter.getInstance().reportEvent("10007", bundle);
            // The face-out-of-region code is shown as the image hint instead of text; each branch
            // hides the other kind of hint first, so at most one is visible.
            if (1002 == detectError) {
                hideTextImmediateGuidance();
                showImmediateGuidanceImage();
            } else {
                hideImmediateImage();
                showTextImmediateGuidance(toast);
            }
        }
        LogUtil.debug(TAG, "[showImmediateGuidance] ... end --toast: " + toast);
    }

    /**
     * 开始动作检测，显示主提示与幅度引导，并延迟展示动作引导图
     */
    public void startDetectAction(final DetectType type) {
        LogUtil.debug(TAG, "[startDetectAction] start ... --type: " + type);
        // The prompt text comes from the detect type, and the amplitude bars are reset for that
        // type before any progress values arrive.
        showMainPrompt(DetectActionHelper.getActionText(layout, type));
        showAmplitudeGuidanceWithType(type);

        // A guide task left over from the previous action is cancelled, so only the current type's
        // guide can appear.
        destroyActionGuidanceRunnable();
        final int actionRes = DetectActionHelper.getActionImageRes(type);
        // A type without an image resource (a value of zero or less) gets no action guide.
        if (actionRes > 0) {
            actionGuidanceRunnable = new Runnable() {
                @Override
                public void run() {
                    // Waits until at least one second has passed since the last guide ended,
                    // checking every 500 ms; for example, if the last guide ended at 10000 and
                    // this fires at 10600, the gap is 600 and it runs again at 11100, where the
                    // gap is 1100 and the guide is shown.
                    long gap = System.currentTimeMillis() - lastGuidanceTime;
                    if (gap < 1000) {
                        uiHandler.postDelayed(actionGuidanceRunnable, 500);
                    } else {
                        // The immediate hints are hidden before the guide appears, so the guide
                        // does not overlap them.
                        hideTextImmediateGuidance();
                        hideImmediateImage();
                        showActionGuidance(actionRes);
                    }
                }
            };
            // The guide appears only when the user has not finished the action within 5 seconds of
            // it starting.
            uiHandler.postDelayed(actionGuidanceRunnable, 5000);
        }
        LogUtil.debug(TAG, "[startDetectAction] ... end");
    }

    /**
     * 按动作类型重置幅度引导
     */
    private void showAmplitudeGuidanceWithType(final DetectType type) {
        LogUtil.debug(TAG, "[showAmplitudeGuidanceWithType] start ... --type: " + type);
        // The reset runs as a task posted through the layout, so the mask is changed on the UI
        // thread.
        layout.postToUi(new Runnable() {
            @Override
            public void run() {
                maskView.resetAmplitudeGuidance();
                // The zero-amplitude timer is also restarted here, so a zero reading from the
                // previous action does not count toward the 3-second rule in
                // showAmplitudeGuidance.
                lastAmplitudeTime = -1;
                // Pitch, blink and mouth types use the lower bar, and yaw types use the left and
                // right bars; any other type only gets the reset above.
                if (type == DetectType.POS_PITCH_UP
                        || type == DetectType.POS_PITCH_DOWN
                        || type == DetectType.PITCH_STILL
                        || type == DetectType.BLINK
                        || type == DetectType.BLINK_STILL
                        || type == DetectType.MOUTH
                        || type == DetectType.MOUTH_STILL) {
                    maskView.setDownAmplitudeGuidance(0);
                } else if (type == DetectType.POS_YAW
                        || type == DetectType.POS_YAW_LEFT
                        || type == DetectType.POS_YAW_RIGHT
                        || type == DetectType.YAW_STILL) {
                    maskView.setLeftAmplitudeGuidance(0);
                    maskView.setRightAmplitudeGuidance(0);
                }
                maskView.invalidate();
            }
        });
    }

    /**
     * 显示主引导文字提示
     *
     * @param toast 提示内容
     */
    public void showMainPrompt(String toast) {
        LogUtil.debug(TAG, "[showMainPrompt] start ... --prompt: " + toast);

        // Every main prompt is reported as an event before it is shown.
        Bundle bundle = new Bundle();
        bundle.putString("hint_c", toast);
        CrashReporter.getInstance().reportEvent("10007", bundle);
        mainPromptView.setText(toast);
        mainPromptView.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "[showMainPrompt] ... end");
    }

    /**
     * 隐藏主引导文字提示
     */
    public void hideMainPrompt() {
        LogUtil.debug(TAG, "[hideMainPrompt] start ...");
        // The text is cleared and the view made INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        mainPromptView.setText("");
        mainPromptView.setVisibility(View.INVISIBLE);
        LogUtil.debug(TAG, "[hideMainPrompt] ... end");
    }

    /**
     * 展示人脸位置状态-图片提示
     */
    private void showImmediateGuidanceImage() {
        immediateImageView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏等待提示
     */
    public void hideWaitingView() {
        LogUtil.debug(TAG, "[hideDetectActionWaitingView] start ...");
        waitingLayout.setVisibility(View.INVISIBLE);
        LogUtil.debug(TAG, "[hideDetectActionWaitingView] ... end");
    }

    /**
     * 按主题设置颜色后显示等待提示
     *
     * @param isDarkTheme 是否是黑色主体
     */
    public void showDetectActionWaitingView(boolean isDarkTheme) {
        LogUtil.debug(TAG, "[showDetectActionWaitingView] start ... --isDarkTheme: " + isDarkTheme);
        // Animations are cleared before the colours change, and the scan is started again in
        // showWaitingWithAnimation.
        waitingScanLine.clearAnimation();
        waitingScanMask.clearAnimation();

        // The dark and light branches set the same five properties, so switching the theme between
        // calls fully repaints the panel.
        if (isDarkTheme) {
            waitingLayout.setBackgroundColor(0xff2C2C2C);
            waitingImage.setImageResource(R.drawable.face_waiting);
            waitingText.setTextColor(0xffCFCFCF);
            waitingScanLine.setBackgroundColor(0xffffffff);
            waitingScanMask.setBackgroundColor(0xBB2C2C2C);
        } else {
            waitingLayout.setBackgroundColor(0xFFDFDFDF);
            waitingImage.setImageResource(R.drawable.face_waiting_gray);
            waitingText.setTextColor(0xFF5F5F5F);
            waitingScanLine.setBackgroundColor(0xFFB5B5B5);
            waitingScanMask.setBackgroundColor(0xBBDFDFDF);
        }
        // The scan mask is made visible here, before the waiting layout is faded in.
        waitingScanMask.setVisibility(android.view.View.VISIBLE);
        showWaitingWithAnimation();
        LogUtil.debug(TAG, "[showDetectActionWaitingView] ... end");
    }

    /**
     * 销毁控件，清除动画与延迟任务
     */
    public void destroyWidget() {
        LogUtil.debug(TAG, "[destroyWidget] start ...");
        // The guide is hidden first, then both pending guide tasks and the scan animation are
        // cancelled, so no delayed task can show a view after this.
        hideActionGuidance();
        destroyActionGuidanceRunnable();
        destroyActionGuidanceEndRunnable();
        clearScanAnimation();
        LogUtil.debug(TAG, "[destroyWidget] ... end");
    }

    /**
     * 去除动作引导提示
     */
    public void hideActionGuidance() {
        LogUtil.debug(TAG, "[hideActionGuidance] start ...");

        // This null check allows the call before initWidget; after that, the guide views are known
        // to be set.
        if (actionGuidanceImage != null) {
            // The frame animation is stopped and the view animations cleared first, so the fade
            // below replaces any running fade.
            ViewAnimationUtil.stopFrameAnimation(actionGuidanceImage);

            actionGuidanceImage.clearAnimation();
            actionGuidanceDesc.clearAnimation();
            if (isActionGuidanceVisible()) {
                // Fades the image out over 100 ms, and the layout is set to GONE only once the
                // fade ends; if the layout is not visible, nothing is animated.
                ViewAnimationUtil.startAlphaAnimation(actionGuidanceImage, 1.0f, 0, 100, new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionGuidanceLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
        // The pending auto-hide task is cancelled even when no fade ran, so it cannot fire on a
        // guide that is already gone.
        destroyActionGuidanceEndRunnable();
        LogUtil.debug(TAG, "[hideActionGuidance] ... end");
    }

    /**
     * 隐藏图片瞬时提示
     */
    public void hideImmediateImage() {
        immediateImageView.setVisibility(View.GONE);
    }

    /**
     * 应用主题颜色
     */
    public void applyTheme() {
        LogUtil.debug(TAG, "[applyTheme] start ...");
        FaceTheme.getInstance().applyColor(mainPromptView, FaceTheme.colorPromptText);
        FaceTheme.getInstance().applyColor(textGuidanceText, FaceTheme.colorTipText);
        LogUtil.debug(TAG, "[applyTheme] ... end");
    }

    /**
     * 隐藏瞬时文字提示
     */
    public void hideTextImmediateGuidance() {
        LogUtil.debug(TAG, "[hideTextImmediateGuidance] start ...");
        // The text is cleared as well as hidden, so showing the box again without new text shows
        // it empty.
        textGuidanceLayout.setVisibility(View.GONE);
        textGuidanceText.setText("");
        LogUtil.debug(TAG, "[hideTextImmediateGuidance] ... end");
    }

    /**
     * Removes the scheduled auto-hide task from the handler and drops the reference; a null field
     * means nothing is pending, and any Throwable is only logged.
     */
    private void destroyActionGuidanceEndRunnable() {
        LogUtil.debug(TAG, "[destroyActionGuidanceImageEndRunable] start ...");
        try {
            if (actionGuidanceEndRunnable != null) {
                uiHandler.removeCallbacks(actionGuidanceEndRunnable);
                actionGuidanceEndRunnable = null;
            }
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
        }
        LogUtil.debug(TAG, "[destroyActionGuidanceImageEndRunable] ... end");
    }

    /**
     * 清除扫描线动画
     */
    private void clearScanAnimation() {
        // Each part is null-checked, so this is also safe to run when initWidget has not set the
        // views.
        if (waitingScanLine != null) {
            waitingScanLine.clearAnimation();
        }
        if (waitingScanMask != null) {
            waitingScanMask.clearAnimation();
        }
        if (scanAnimation != null) {
            // The animation is cancelled, its listener dropped and the field set to null.
            scanAnimation.cancel();
            scanAnimation.setAnimationListener(null);
            scanAnimation = null;
        }
    }

    /**
     * 显示带扫描动画的等待提示
     */
    private void showWaitingWithAnimation() {
        LogUtil.debug(TAG, "[showDetectActionWaitingViewWithAnimation] start ...");
        // Returns early when the layout is already visible, so a repeat call does not fade the
        // panel in again or restart the scan.
        if (isWaitingVisible()) {
            LogUtil.debug(TAG, "... waitingLayout already visible");
            return;
        }
        // Fades the waiting layout in over 50 ms.
        ViewAnimationUtil.showView(waitingLayout, 50);
        waitingScanLine.clearAnimation();
        waitingScanMask.clearAnimation();
        // The same animation object drives both views, so the mask and the line scan in step.
        waitingScanLine.startAnimation(scanAnimation);
        waitingScanMask.startAnimation(scanAnimation);
        LogUtil.debug(TAG, "[showDetectActionWaitingViewWithAnimation] ... end");
    }

    /**
     * 判断等待提示是否可见
     *
     * @return
     */
    private boolean isWaitingVisible() {
        return waitingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 按屏幕高度缩放等待提示的布局
     */
    private void layoutWaitingView(int screenHeight) {
        // Each size below is multiplied by screenHeight and then divided by 1334 using integer
        // division; for example, a height of 200 on a 1920-pixel screen gives 384000 / 1334 = 287.
        // Because the current params are scaled, a second call scales them again.
        RelativeLayout.LayoutParams waitingImageParams =
                (RelativeLayout.LayoutParams) waitingImage.getLayoutParams();
        waitingImageParams.topMargin = waitingImageParams.topMargin * screenHeight / 1334;
        waitingImageParams.height = waitingImageParams.height * screenHeight / 1334;
        waitingImageParams.width = waitingImageParams.width * screenHeight / 1334;
        waitingImage.setLayoutParams(waitingImageParams);

        RelativeLayout.LayoutParams waitingScanLayoutParams =
                (RelativeLayout.LayoutParams) waitingScanLayout.getLayoutParams();
        waitingScanLayoutParams.topMargin = waitingScanLayoutParams.topMargin * screenHeight / 1334;
        waitingScanLayoutParams.height = waitingScanLayoutParams.height * screenHeight / 1334;
        waitingScanLayoutParams.width = waitingScanLayoutParams.width * screenHeight / 1334;
        waitingScanLayout.setLayoutParams(waitingScanLayoutParams);

        RelativeLayout.LayoutParams waitingScanLineParams =
                (RelativeLayout.LayoutParams) waitingScanLine.getLayoutParams();
        waitingScanLineParams.height = waitingScanLineParams.height * screenHeight / 1334;
        waitingScanLine.setLayoutParams(waitingScanLineParams);

        RelativeLayout.LayoutParams waitingScanMaskParams =
                (RelativeLayout.LayoutParams) waitingScanMask.getLayoutParams();
        waitingScanMaskParams.height = waitingScanMaskParams.height * screenHeight / 1334;
        waitingScanMask.setLayoutParams(waitingScanMaskParams);

        RelativeLayout.LayoutParams waitingTextParams =
                (RelativeLayout.LayoutParams) waitingText.getLayoutParams();
        // Unlike the sizes above, the text box height and font size come from fixed bases of 50
        // and 40, so repeat calls give the same result.
        waitingTextParams.height = 50 * screenHeight / 1334;
        waitingText.setLayoutParams(waitingTextParams);
        waitingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * screenHeight / 1334);
    }

    /**
     * 按屏幕高度调整主提示文字的布局
     *
     * @param screenHeight 屏幕高
     */
    private void layoutMainPrompt(int screenHeight) {
        RelativeLayout.LayoutParams mainPromptParms =
                (RelativeLayout.LayoutParams) mainPromptView.getLayoutParams();
        // For a 48 px text on a 1334-pixel screen, the top margin is 120 - 48/4 = 108 and the
        // height is 48 * 1.5 = 72.
        mainPromptParms.topMargin = (int) ((120 - mainPromptView.getTextSize() / 4) * screenHeight / 1334);
        mainPromptParms.height = (int) (mainPromptView.getTextSize() * 1.5 * screenHeight / 1334);
        mainPromptView.setLayoutParams(mainPromptParms);
        // The font size is replaced with its scaled value in pixels, so the next call starts from
        // the already scaled size.
        mainPromptView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainPromptView.getTextSize() * screenHeight / 1334);
    }

    /**
     * 适配布局
     *
     * @param circleCenter   中心点
     * @param screenHeight   屏幕高
     */
    private void layoutActionGuidance(Point circleCenter, int screenHeight) {
        RelativeLayout.LayoutParams actionGuidanceParams =
                (RelativeLayout.LayoutParams) actionGuidanceImage.getLayoutParams();
        // The image keeps its aspect ratio because the width and height are scaled by the same
        // factor.
        actionGuidanceParams.height = actionGuidanceParams.height * screenHeight / 1334;
        actionGuidanceParams.width = actionGuidanceParams.width * screenHeight / 1334;
        // The image is placed above the circle centre by 131 scaled units; for example, a centre y
        // of 800 on a 1920-pixel screen gives 800 - 251520/1334 = 800 - 188 = 612.
        actionGuidanceParams.topMargin = circleCenter.y - 131 * screenHeight / 1334;
        actionGuidanceImage.setLayoutParams(actionGuidanceParams);

        RelativeLayout.LayoutParams actionGuidanceDescParams =
                (RelativeLayout.LayoutParams) actionGuidanceDesc.getLayoutParams();
        // Half the text size is taken off the margin before scaling, and the height is set to one
        // and a half lines of text.
        actionGuidanceDescParams.topMargin =
                (int) ((actionGuidanceDescParams.topMargin - actionGuidanceDesc.getTextSize() / 2) * screenHeight / 1334);
        actionGuidanceDescParams.height = (int) (actionGuidanceDesc.getTextSize() * 1.5 * screenHeight / 1334);
        actionGuidanceDesc.setLayoutParams(actionGuidanceDescParams);
        actionGuidanceDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionGuidanceDesc.getTextSize() * screenHeight / 1334);
    }

    /**
     * 适配屏幕布局
     *
     * @param circleCenter   中心点
     * @param circleDiameter 直径
     */
    private void layoutImmediateImage(Point circleCenter, int circleDiameter) {
        RelativeLayout.LayoutParams immediateImageParms =
                (RelativeLayout.LayoutParams) immediateImageView.getLayoutParams();
        // The image is 40 px larger than the circle and centred on it vertically; for example, a
        // diameter of 600 and a centre y of 800 give a 640 px square with a top margin of 480.
        int sizeOfImage = circleDiameter + 40;
        immediateImageParms.topMargin = circleCenter.y - sizeOfImage / 2;
        immediateImageParms.width = sizeOfImage;
        immediateImageParms.height = sizeOfImage;
        immediateImageView.setLayoutParams(immediateImageParms);
    }

    /**
     * 按窗口尺寸调整瞬时文字提示框的布局
     *
     * @param circleCenter   中心点
     * @param circleDiameter 直径
     * @param windowWidth    窗口的宽
     * @param windowHeight   窗口的高
     */
    private void layoutTextImmediate(Point circleCenter, int circleDiameter, int windowWidth, int windowHeight) {
        RelativeLayout.LayoutParams textImmediateParms =
                (RelativeLayout.LayoutParams) textGuidanceLayout.getLayoutParams();
        // Only the height is scaled; the width spans the whole window.
        textImmediateParms.height = textImmediateParms.height * windowHeight / 1334;
        textImmediateParms.width = windowWidth;
        // 提示框顶部与人脸圈顶部对齐
        textImmediateParms.topMargin = circleCenter.y - circleDiameter / 2;
        textGuidanceLayout.setLayoutParams(textImmediateParms);

        RelativeLayout.LayoutParams textContentParms =
                (RelativeLayout.LayoutParams) textGuidanceText.getLayoutParams();
        // The inner text height is taken from the outer box's height after that height was scaled
        // above, and the inner top margin is scaled by the same factor.
        textContentParms.height = textImmediateParms.height * windowHeight / 1334;
        textContentParms.topMargin = textContentParms.topMargin * windowHeight / 1334;
        textGuidanceText.setLayoutParams(textContentParms);
    }

    /**
     * 设置遮罩层圆形区域的位置和直径
     *
     * @param circleCenter   中心点
     * @param circleDiameter 直径
     */
    private void setCircleGuide(Point circleCenter, int circleDiameter) {
        // Only the vertical centre is passed, so the mask places the circle vertically from y
        // alone.
        maskView.setCircleCenterY(circleCenter.y);
        maskView.setCircleDiameter(circleDiameter);
    }

    /**
     * 根据实际屏幕尺寸调整各控件布局
     *
     * @param circleCenter   中心点
     * @param circleDiameter 直径
     */
    public void fitInActualScreen(Point circleCenter, int circleDiameter) {
        LogUtil.debug(TAG, "[fitInActualScreen] start ... --circleCenter.y: " + circleCenter.y
                + " circleDiameter: " + circleDiameter);
        // The sizes come from the window manager's default display, not from the fields set in the
        // constructor.
        Display display = windowManager.getDefaultDisplay();
        int windowWidth = display.getWidth();
        int windowHeight = display.getHeight();
        // The mask circle is set before the views are laid out around it; every step except the
        // mask scales the current layout params, so this method is meant to run once per layout.
        setCircleGuide(circleCenter, circleDiameter);
        layoutMainPrompt(windowHeight);
        layoutActionGuidance(circleCenter, windowHeight);
        layoutImmediateImage(circleCenter, circleDiameter);
        layoutTextImmediate(circleCenter, circleDiameter, windowWidth, windowHeight);
        layoutWaitingView(windowHeight);
        LogUtil.debug(TAG, "[fitInActualScreen] ... end");
    }

    /**
     * 销毁动作引导Runnable
     */
    private void destroyActionGuidanceRunnable() {
        // Same pattern as destroyActionGuidanceEndRunnable: the pending guide task is removed and
        // the field cleared, and a Throwable is only logged.
        LogUtil.debug(TAG, "[destroyActionGuidanceRunable] start ...");
        try {
            if (actionGuidanceRunnable != null) {
                uiHandler.removeCallbacks(actionGuidanceRunnable);
                actionGuidanceRunnable = null;
            }
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
        }
        LogUtil.debug(TAG, "[destroyActionGuidanceRunable] ... end");
    }

    /**
     * 动作引导提示是否可见
     *
     * @return 动作引导提示是否可见
     */
    private boolean isActionGuidanceVisible() {
        return actionGuidanceLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 展示动作引导图
     *
     * @param resouceId
     */
    private void showActionGuidance(final int resouceId) {
        LogUtil.debug(TAG, "[showActionGuidanceWithResouceId] start ... --resouceId: " + resouceId);

        try {
            if (actionGuidanceImage != null) {
                // The layout is made visible at once, while the image and description fade in over
                // 100 ms.
                actionGuidanceLayout.setVisibility(View.VISIBLE);
                ViewAnimationUtil.showView(actionGuidanceImage, 100);
                ViewAnimationUtil.showView(actionGuidanceDesc, 100);
                // Any frame animation still running from a previous guide is stopped before the
                // new resource replaces it.
                ViewAnimationUtil.stopFrameAnimation(actionGuidanceImage);
                actionGuidanceImage.setImageResource(resouceId);
                // The frame animation starts 100 ms later, once the fade-in has finished.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int time = ViewAnimationUtil.startFrameAnimation(actionGuidanceImage);
                            // The value returned is treated as the animation's length; when it is
                            // zero or less, no auto-hide is scheduled and the guide stays until
                            // hideActionGuidance or destroyWidget is called.
                            if (time > 0) {
                                // 动画播放完时执行
                                actionGuidanceEndRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        hideActionGuidance();
                                        // Records when the guide ended; the scheduled task in
                                        // startDetectAction reads this to keep a one-second gap
                                        // before showing another guide.
                                        lastGuidanceTime = System.currentTimeMillis();
                                    }
                                };
                                uiHandler.postDelayed(actionGuidanceEndRunnable, time);
                            }
                        } catch (OutOfMemoryError e) {
                            LogUtil.error(TAG, e);
                        }
                    }
                }, 100L);
            }
        } catch (OutOfMemoryError e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[showActionGuidanceWithResouceId] ... end");
    }

    /**
     * 展示提示文字提示
     *
     * @param toast 提示文字
     */
    private void showTextImmediateGuidance(String toast) {
        LogUtil.debug(TAG, "[showTextImmediateGuidance] start ... --toast: " + toast);
        textGuidanceText.setText(toast);
        textGuidanceLayout.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "[showTextImmediateGuidance] ... end");
    }

    /**
     * 展示幅度提示
     *
     * @param detectType 动作类型、
     * @param range      幅度
     * @param position   方向
     */
    public void showAmplitudeGuidance(final DetectType detectType, final int range, int position) {
        // Position values 0 and 2 are changed to 4 before anything else, so the yaw branch below
        // reaches the case that updates both bars with the same range.
        if (position == 0 || position == 2) {
            position = 4;
        }

        LogUtil.debug(TAG, "[showAmplitudeGuidance] start ... --type: " + detectType
                + " range: " + range + " position: " + position);
        // The first zero reading in a run starts the timer; -1 means no run of zero readings is in
        // progress.
        if (range == 0 && lastAmplitudeTime < 0) {
            lastAmplitudeTime = System.currentTimeMillis();
        }

        // Zero readings are ignored until they have lasted 3 seconds; for example, zeros at 0 and
        // 2000 ms leave the bar as it is, and a zero at 3100 ms draws the bar empty.
        if (range == 0 && System.currentTimeMillis() - lastAmplitudeTime < 3 * 1000) {
            return;
        }

        // Any positive reading ends the zero run, so the next zero starts a new 3-second wait.
        if (range > 0) {
            lastAmplitudeTime = -1;
        }

        // The same type groups as in showAmplitudeGuidanceWithType; types in neither group change
        // nothing here.
        if (detectType == DetectType.POS_PITCH_UP
                || detectType == DetectType.POS_PITCH_DOWN
                || detectType == DetectType.PITCH_STILL
                || detectType == DetectType.BLINK
                || detectType == DetectType.BLINK_STILL
                || detectType == DetectType.MOUTH
                || detectType == DetectType.MOUTH_STILL) {
            layout.postToUi(new Runnable() {
                @Override
                public void run() {
                    maskView.setDownAmplitudeGuidance(range);
                    maskView.invalidate();
                }
            });
        } else if (detectType == DetectType.POS_YAW
                || detectType == DetectType.POS_YAW_LEFT
                || detectType == DetectType.POS_YAW_RIGHT
                || detectType == DetectType.YAW_STILL) {
            // For yaw types each position updates its bars through a UI task; position values
            // other than these three change no bar.
            if (position == 2) {
                layout.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setLeftAmplitudeGuidance(range);
                        maskView.invalidate();
                    }
                });
            } else if (position == 0) {
                layout.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setRightAmplitudeGuidance(range);
                        maskView.invalidate();
                    }
                });
            } else if (position == 4) {
                layout.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setLeftAmplitudeGuidance(range);
                        maskView.setRightAmplitudeGuidance(range);
                        maskView.invalidate();
                    }
                });
            }
        }
        LogUtil.debug(TAG, "[showAmplitudeGuidance] ... end");
    }
}
