/*
 * Builds and coordinates the face-liveness screen: initWidgets creates six widgets, themes them,
 * and places them around a face circle computed from the screen size. A start click leads through
 * a head hint, an optional mask-scaling animation and then LayoutListener.onDetectStart. Public
 * methods called by the owner update guidance, results and camera state; most of them check for
 * null and do nothing before initWidgets. A static resultCode records the latest outcome for
 * getResultCode. onDestroy tears the widgets down and drops the listener and activity.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alibaba.security.biometrics.build.CameraWidget;
import com.alibaba.security.biometrics.build.DetectActionResultWidget;
import com.alibaba.security.biometrics.build.DetectActionWidget;
import com.alibaba.security.biometrics.build.FaceTheme;
import com.alibaba.security.biometrics.build.GuideWidget;
import com.alibaba.security.biometrics.build.PreDetectActionWidget;
import com.alibaba.security.biometrics.build.TitleBarWidget;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

public class FaceLivenessLayout extends RelativeLayout {

    protected FaceLivenessActivity activity;
    protected LayoutListener listener;

    protected CameraWidget cameraViewController;
    protected TitleBarWidget soundSwitchView;
    protected GuideWidget startButtonView;
    protected PreDetectActionWidget headHintView;
    protected DetectActionWidget detectView;
    protected DetectActionResultWidget resultView;

    /**
     * Throttle flag for showMessage(int); cleared by a delayed task or by resetDetect.
     */
    private boolean clickLocked = false;
    /**
     * Turned off below Android 6.0, which makes the start flow skip the scaling animation.
     */
    private boolean animationEnabled = true;
    /**
     * Static, so it is shared by all instances and keeps its value after the layout is destroyed;
     * starts as "-1".
     */
    private static String resultCode = "-1";

    public static String getResultCode() {
        return resultCode;
    }

    public interface LayoutListener {

        void onDetectStart();

        void onBackClick();

        void onSoundToggled(boolean soundOn);

        void onFaceSizeChanged(int previewWidth, int previewHeight);
    }

    public FaceLivenessLayout(Context context) {
        super(context);
    }

    public FaceLivenessLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FaceLivenessLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hands the face-circle centre and diameter to every widget that exists; the camera widget
     * uses setPosition, the others fitInActualScreen.
     */
    private void fitInScreen(Point point, int size) {
        LogUtil.debug("FaceLivenessLayout", "[fitInScreen] start ...");
        if (cameraViewController != null) {
            cameraViewController.setPosition(point, size);
        }
        if (soundSwitchView != null) {
            soundSwitchView.fitInActualScreen(point, size);
        }
        if (startButtonView != null) {
            startButtonView.fitInActualScreen(point, size);
        }
        if (headHintView != null) {
            headHintView.fitInActualScreen(point, size);
        }
        if (detectView != null) {
            detectView.fitInActualScreen(point, size);
        }
        if (resultView != null) {
            resultView.fitInActualScreen(point, size);
        }
    }

    /**
     * Reloads the theme JSON first so every applyTheme call sees fresh values; the head-hint
     * widget is paused instead of themed.
     */
    private void stopWidgets() {
        FaceTheme.getInstance().loadThemeJson();
        if (cameraViewController != null) {
            cameraViewController.applyTheme();
        }
        if (soundSwitchView != null) {
            soundSwitchView.applyTheme();
        }
        if (startButtonView != null) {
            startButtonView.applyTheme();
        }
        if (headHintView != null) {
            headHintView.pauseWidget();
        }
        if (detectView != null) {
            detectView.applyTheme();
        }
        if (resultView != null) {
            resultView.applyTheme();
        }
    }

    // 一秒内只显示一次
    public void showMessage(int code) {
        if (detectView == null) {
            return;
        }
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);
        detectView.showImmediateGuidance(code);
    }

    // 显示错误结果并记录结果码
    public void onResult(int resultCode, LayoutListener callback) {
        if (resultView != null) {
            resultView.showErrorResult(resultCode, callback);
            resetDetect();
        }
        // The parameter shadows the static field, so this assignment targets the static
        // resultCode; it is set whether or not resultView exists.
        this.resultCode = "10041";
    }

    // 初始化各个组件view
    public void initWidgets(final FaceLivenessActivity activity) {
        LogUtil.debug("FaceLivenessLayout", "[initWidgets] start ...");
        this.activity = activity;

        WindowManager windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        // 以750  * 1334分辨率为基准，人脸框逻辑坐标为（375，498），直径540px
        int size = screenWidth * 540 / 750;
        Point point = new Point(screenWidth / 2, screenHeight * 498 / 1334);

        cameraViewController = new CameraWidget(this, windowManager);
        cameraViewController.initWidget();

        // 加载静音开关view
        soundSwitchView = new TitleBarWidget(this, windowManager,
                new TitleBarWidget.TitleBarCallback() {
                    @Override
                    public void onSoundSwitch(boolean on) {
                        if (listener != null) {
                            listener.onSoundToggled(on);
                        }
                    }

                    @Override
                    public void onExit() {
                        if (listener != null) {
                            listener.onBackClick();
                        }
                    }
                });
        soundSwitchView.initWidget();

        //加载人脸引导view
        headHintView = new PreDetectActionWidget(this, windowManager);
        headHintView.initWidget();

        detectView = new DetectActionWidget(this, windowManager, screenHeight, screenWidth);
        detectView.initWidget();

        //加载结果view
        resultView = new DetectActionResultWidget(this, windowManager);
        resultView.initWidget();

        // The countdown handed to GuideWidget is 5 for exactly one action and 10 otherwise; the
        // action count defaults to 2.
        int actionCount = getActivity().getParamsHelper().getParams().getInt("KEY_ACTION_COUNT", 2);
        int countDown = actionCount == 1 ? 5 : 10;

        // android 6.0以下不做缩放动画
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            animationEnabled = false;
        }
        // 倒计时
        startButtonView = new GuideWidget(this, windowManager,
                new GuideWidget.StartClickListener() {
                    @Override
                    public void onStartClicked() {
                        LogUtil.debug("FaceLivenessLayout",
                                "... run onStartButtonClick");
                        startButtonView.hideWidget();
                        headHintView.showWidget();
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.debug("FaceLivenessLayout",
                                            "... run startScale ...");
                                    headHintView.hideWidget();

                                    // The mask shrinks from 2.5 to 1.0 while the camera view is
                                    // scaled to 0.85 at the start. Detection begins only when the
                                    // animation ends; without animation the detect view is shown
                                    // and detection starts at once.
                                    if (animationEnabled) {
                                        detectView.startScaleMaskView(2.5f, 1.0f, 280,
                                                new MaskView.ScaleCallback() {
                                                    @Override
                                                    public void onScaleStart() {
                                                        cameraViewController.scaleCamera(0.85f);
                                                    }
                                                    @Override
                                                    public void onScaleEnd() {
                                                        if (listener != null) {
                                                            listener.onDetectStart();
                                                        }
                                                    }
                                                });
                                    } else {
                                        detectView.showWidget();
                                        if (listener != null) {
                                            listener.onDetectStart();
                                        }
                                    }
                                }
                            }, 500);
                        } catch (Throwable e) {
                            LogUtil.error("FaceLivenessLayout", e);
                        }
                    }
                }, countDown);
        startButtonView.initWidget();

        // Theme is applied before positioning, after every widget has run initWidget.
        stopWidgets();
        fitInScreen(point, size);
        LogUtil.debug("FaceLivenessLayout", "[initWidgets] ... end");
    }

    public void updateDetect(LivenessDetector.DetectType detectType, int index, int total) {
        if (detectView != null) {
            detectView.showAmplitudeGuidance(detectType, index, total);
        }
    }

    public void onFinishing() {
        if (resultView != null) {
            resultView.showSuccessResult();
        }
        // Records the same code as onResult.
        this.resultCode = "10041";
    }

    public void setMaskEnabled(boolean enabled) {
        // Does nothing unless the detect widget is visible, and then it also hides the title bar.
        if (detectView == null || !detectView.isWidgetVisible()) {
            return;
        }
        detectView.showDetectActionWaitingView(enabled);
        resetSoundView();
    }

    // 隐藏导航条
    public void resetSoundView() {
        if (soundSwitchView != null) {
            soundSwitchView.hideWidget();
        }
    }

    /**
     * Reports the start widget's visibility, so it is true through the countdown phase, before
     * scaling begins.
     */
    public boolean isScaling() {
        return startButtonView != null && startButtonView.isWidgetVisible();
    }

    /**
     * Has no null check, so it needs initWidgets to have run.
     */
    public boolean isCountdownDone() {
        return startButtonView.isCountdownFinished();
    }

    public void setDetectType(LivenessDetector.DetectType detectType) {
        if (detectView != null && detectView.isWidgetVisible()) {
            detectView.startDetectAction(detectType);
        }
    }

    // 重新检测
    public void resetDetect() {
        if (detectView == null) {
            return;
        }
        clickLocked = false;
        detectView.hideTextImmediateGuidance();
        detectView.hideImmediateImage();
        detectView.hideMainPrompt();
        detectView.hideActionGuidance();
    }

    public FaceLivenessActivity getActivity() {
        return activity;
    }

    public void pauseDetect() {
        if (detectView != null) {
            detectView.hideWaitingView();
        }
    }

    public void onTimeout() {
        if (detectView != null) {
            detectView.showWidget();
        }
        // Shows the detect widget again and records the timeout code.
        this.resultCode = "10003";
    }

    /**
     * After this, getActivity returns null and postToUi does nothing; the widget fields stay set.
     */
    public void onDestroy() {
        LogUtil.debug("FaceLivenessLayout", "[onDestroy] start ...");
        if (cameraViewController != null) {
            cameraViewController.destroyWidget();
        }
        if (soundSwitchView != null) {
            soundSwitchView.destroyWidget();
        }
        if (startButtonView != null) {
            startButtonView.destroyWidget();
        }
        if (headHintView != null) {
            headHintView.destroyWidget();
        }
        if (detectView != null) {
            detectView.destroyWidget();
        }
        if (resultView != null) {
            resultView.destroyWidget();
        }
        listener = null;
        activity = null;
        LogUtil.debug("FaceLivenessLayout", "[onDestroy] ... end");
    }

    public void restartWithTip(String tip) {
        if (detectView == null || !detectView.isWidgetVisible()) {
            return;
        }
        resetDetect();
        detectView.showMainPrompt(tip);
    }

    /**
     * The title bar is shown first. If initWidgets has not run, activity is null and the resulting
     * exception is only logged, skipping the switch visibility and sound state. The switch
     * visibility follows the K_SHOW_SOUND_SWITCH parameter, default true.
     */
    public void setSoundState(boolean soundOn) {
        if (soundSwitchView != null) {
            soundSwitchView.showWidget();
        }
        try {
            boolean enable = activity.getParamsHelper().getParams().getBoolean("K_SHOW_SOUND_SWITCH", true);
            if (enable) {
                soundSwitchView.showSoundSwitch();
            } else {
                soundSwitchView.hideSoundSwitch();
            }
            setTitleBarSoundEnable(soundOn);
        } catch (Throwable e) {
            LogUtil.error("FaceLivenessLayout", e);
        }
    }

    public void onPause() {
        if (cameraViewController != null) {
            cameraViewController.showWidget();
        }
    }

    /**
     * Records "10001" even when the start widget does not exist.
     */
    public void showMessage(String msg) {
        if (startButtonView != null) {
            startButtonView.showWidgetWithUsername(msg);
        }
        this.resultCode = "10001";
    }

    // 启动相机
    public void setPreviewEnabled(boolean enabled) {
        if (cameraViewController != null) {
            cameraViewController.startCamera(enabled);
        }
    }

    public void setCameraSurfaceViewListener(CameraSurfaceView.SurfaceViewListener listener) {
        if (cameraViewController != null) {
            cameraViewController.setSurfaceViewListener(listener);
        }
    }

    public void setListener(LayoutListener listener) {
        LogUtil.debug("FaceLivenessLayout", "[setCallback] start ...");
        this.listener = listener;
        LogUtil.debug("FaceLivenessLayout", "[setCallback] ... end");
    }

    public void setTitleBarSoundEnable(boolean enable) {
        if (soundSwitchView != null) {
            soundSwitchView.setSoundEnable(enable);
        }
    }

    /**
     * No-op when activity is null, before initWidgets or after onDestroy; errors from posting are
     * logged.
     */
    public void postToUi(Runnable runnable) {
        if (activity != null) {
            try {
                activity.runOnUiThread(runnable);
            } catch (Throwable e) {
                LogUtil.error("FaceLivenessLayout", e);
            }
        }
    }
}
