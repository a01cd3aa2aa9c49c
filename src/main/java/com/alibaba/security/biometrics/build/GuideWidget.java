/*
 * Runs the guide screen shown before liveness detection. It shows a line naming the user, a
 * looping icon-and-text animation with one step per detection action in FaceContext's action
 * state, and a start button that counts down once per second and clicks itself at zero. initWidget
 * must run first to bind the views, and fitInActualScreen rescales them to the display.
 * showWidgetWithUsername then makes the layout visible, builds the step arrays, shows the first
 * step and starts the countdown, in that order. hideWidget and destroyWidget cancel the countdown
 * and stop the animation. Both the animation polling and the countdown post to Handlers created on
 * the calling thread, so that thread needs a Looper, such as the UI thread.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.List;

/**
 * GuideWidget
 *
 */
public class GuideWidget extends ScaledLayoutHelper {

    private static final String TAG = "GuideWidget";     // log tag

    /**
     * Gate for the step animation: waitForFrameEnd advances steps only while this is true, and
     * stopNavAnimation sets it to false.
     */
    private boolean                      animationEnabled           = true;

    private RelativeLayout guideLayout             = null; // root layout

    private TextView       textView                = null; // common TextView

    private TextView       subTextView             = null; // subtext TextView

    private Button         startButton             = null; // start Button

    private Button         backButton              = null; // back Button

    private StartClickListener listener          = null; // start button listener

    private ImageView      iconView       = null; // animation imageview

    private TextView       iconTextView        = null; // textview under animation

    /**
     * Parallel to stepIcons and indexed by currentStep, with one entry per detection action; both
     * arrays are filled by initNavAnimationFromFaceState.
     */
    private String[]                     stepTexts = null; // animation texts

    private int[]                        stepIcons = null; // animation image res ids

    /**
     * The highest valid step index; currentStep cycles from 0 up to this value and back to 0.
     */
    private int                          lastStepIndex     = 0;

    private int                          currentStep        = 0;

    /**
     * Bound to the Looper of the thread that constructs the widget; it schedules only the
     * countdown ticks.
     */
    private final Handler                handler           = new Handler();

    /**
     * Seconds left on the start button; countdownTask decrements it and isCountdownFinished reads
     * it.
     */
    private int                              countdownSeconds  = 0;

    private Runnable                     countdownTask     = null;

    private TextView                         copyrightView              = null;

    public GuideWidget(FaceLivenessLayout layout, WindowManager windowManager,
                       StartClickListener listener, int seconds) {
        super(layout, windowManager);
        this.listener = listener;
        this.countdownSeconds = seconds;
    }

    /**
     * Polls every 300 ms until the drawable shows its last frame, then advances to the next step,
     * wrapping to 0 after lastStepIndex. The poll stops rescheduling at the last frame or once
     * animationEnabled is false, and advances only while it is true. The Handler binds to the calling thread's
     * Looper, so this must run on a thread that has one.
     */
    private void waitForFrameEnd(final AnimationDrawable ad) {
        // Each poll creates a fresh Handler and calls waitForFrameEnd again, rather than reposting
        // a single runnable.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (animationEnabled && ad.getCurrent() != ad.getFrame(ad.getNumberOfFrames() - 1)) {
                    waitForFrameEnd(ad);
                } else {
                    if (animationEnabled) {
                        ad.stop();
                        // With three actions (lastStepIndex 2), the steps run 0, 1, 2, 0, 1 and so
                        // on.
                        currentStep++;
                        if (currentStep > lastStepIndex) {
                            // start from head
                            currentStep = 0;
                        }
                        showCurrentStep();
                    }
                }
            }
        }, 300);
    }

    private void showCurrentStep() {
        try {
            // A failure here is caught below: null arrays, an index past their end, or a
            // background that is not an AnimationDrawable. The static icon and empty text replace
            // the step, and no polling is scheduled.
            iconView.setBackgroundResource(stepIcons[currentStep]);
            iconTextView.setText(stepTexts[currentStep]);

            Animation anim = AnimationUtils.loadAnimation(layout.getContext(),
                    R.anim.anim_face_step_alpha);
            // The step-text animation resource is replayed each time a new step is shown.
            iconTextView.startAnimation(anim);

            AnimationDrawable ad = (AnimationDrawable) iconView.getBackground();
            ad.start();
            // Polling starts only after start(), so the first check sees the animation already
            // running.
            waitForFrameEnd(ad);
        } catch (Throwable ex) {
            iconView.setBackgroundResource(R.drawable.face_nav_icon);
            iconTextView.setText("");
            LogUtil.error(TAG, ex);
        }
    }

    /**
     * Restores the static icon; a pending poll then sees animationEnabled as false and ends
     * without advancing the step.
     */
    private void stopNavAnimation() {
        iconView.setBackgroundResource(R.drawable.face_nav_icon);
        animationEnabled = false;
    }

    /**
     * initialize
     *
     */
    private void initNavAnimationFromFaceState() {
        LogUtil.debug(TAG, "[initNavImageViewAnimationFromFaceState] start ...");
        try {
            // The order of the action list sets the order of the steps.
            List<LivenessDetector.DetectType> detectActions = FaceContext.getInstance().getActionState()
                    .getActions();
            stepTexts = new String[detectActions.size()];
            stepIcons = new int[detectActions.size()];

            currentStep = 0;
            // An empty action list gives lastStepIndex -1 and zero-length arrays, so
            // showCurrentStep falls back to the static icon. If reading the actions throws, the
            // arrays keep their earlier values, which are null on first use.
            lastStepIndex = detectActions.size() - 1;

            for (int i = 0; i < detectActions.size(); ++i) {
                LivenessDetector.DetectType dt = detectActions.get(i);
                LogUtil.debug(TAG, "... detectType: " + dt.name());
                stepTexts[i] = DetectActionHelper.getActionText(layout, dt);
                stepIcons[i] = DetectActionHelper.getActionImageRes(dt);
            }
        } catch (Throwable ex) {
            LogUtil.error(TAG, ex);
        }
        LogUtil.debug(TAG, "[initNavImageViewAnimationFromFaceState] ... end");
    }

    private void startCountdown() {
        countdownTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Each tick decrements before it displays, so the first tick, one second after
                    // the start, shows the count minus one. Starting from 3, the ticks show 2, 1
                    // and 0, and the third tick clicks the button. Starting from 0, the first tick
                    // reaches -1, skips the label and clicks at once.
                    --countdownSeconds;
                    if (countdownSeconds >= 0) {
                        startButton.setText("点击验证 (" + countdownSeconds + ")");
                    }
                    if (countdownSeconds <= 0) {
                        LogUtil.debug(TAG, "[initGuideButtonTimer] ... "
                                + "currentStartButtonTimer: " + countdownSeconds);
                        // stop timer
                        startButton.performClick();
                    } else {
                        // The task reposts itself only while seconds remain, so no further ticks
                        // are scheduled once the click has fired.
                        handler.postDelayed(this, 1000);
                    }
                } catch (Throwable ex) {
                    LogUtil.error(TAG, ex);
                }
            }
        };
        handler.postDelayed(countdownTask, 1000);
    }

    private void cancelCountdown() {
        if (countdownTask != null) {
            // Only the pending tick is removed; countdownSeconds keeps the value reached, so
            // isCountdownFinished still reports where the countdown stopped.
            handler.removeCallbacks(countdownTask);
        }
    }

    public void initWidget() {
        LogUtil.debug(TAG, "[initWidget] start ...");
        guideLayout = ViewFinder.findView(layout, R.id.abfl_widget_guide, RelativeLayout.class);
        iconView = ViewFinder.findView(layout, R.id.abfl_widget_guide_icon,
                ImageView.class);
        iconTextView = ViewFinder.findView(layout, R.id.abfl_widget_guide_icon_text, TextView.class);
        iconTextView.getPaint().setFakeBoldText(true);
        textView = ViewFinder.findView(layout, R.id.abfl_widget_guide_text, TextView.class);
        textView.getPaint().setFakeBoldText(true);
        subTextView = ViewFinder.findView(layout, R.id.abfl_widget_guide_subtext, TextView.class);
        startButton = ViewFinder.findView(layout, R.id.abfl_widget_guide_btn, Button.class);
        // The label shows the full count until the first tick, one second after startCountdown.
        startButton.setText("点击验证 (" + countdownSeconds + ")");
        backButton = ViewFinder.findView(layout, R.id.abfl_widget_guide_back_btn, Button.class);

        // A user's tap and the countdown's performClick both reach the listener through this one
        // handler.
        startButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.onStartClicked();
            }

        });

        copyrightView = ViewFinder.findView(layout, R.id.abfl_widget_guide_copyright, TextView.class);
        LogUtil.debug(TAG, "[initWidget] ... end");
    }

    @Override
    public void fitInActualScreen(Point circleCenter, int circleDiameter) {
        LogUtil.debug(TAG, "[fitInActualScreen] start ...");
        // 改变文本框的高度和宽度
        Display display = this.windowManager.getDefaultDisplay();
        // Each view's current layout params are scaled in place, so calling this a second time
        // would scale values that are already scaled.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) this.textView.getLayoutParams();
        rllp.topMargin = scaleHeight(rllp.topMargin, screenHeight);
        rllp.width = scaleWidth(rllp.width, screenWidth);
        rllp.height = scaleHeight(rllp.height, screenHeight);
        this.textView.setLayoutParams(rllp);
        // This text size is scaled inline by screenHeight / 1334 rather than through
        // scaleTextSize; for example, 36 px on a 2668 px tall screen becomes 72 px.
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textView.getTextSize() * screenHeight / 1334);

        rllp = (RelativeLayout.LayoutParams) this.subTextView.getLayoutParams();
        rllp.topMargin = scaleHeight(rllp.topMargin, screenHeight);
        rllp.width = scaleWidth(rllp.width, screenWidth);
        rllp.height = scaleHeight(rllp.height, screenHeight);
        this.subTextView.setLayoutParams(rllp);
        this.subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleTextSize(this.subTextView.getTextSize(), screenHeight));

        RelativeLayout.LayoutParams rllpImg = (RelativeLayout.LayoutParams) this.iconView.getLayoutParams();
        rllpImg.height = scaleHeight(rllpImg.height, screenHeight);
        rllpImg.width = scaleWidth(rllpImg.width, screenWidth);
        this.iconView.setLayoutParams(rllpImg);
        rllpImg = (RelativeLayout.LayoutParams) this.iconTextView.getLayoutParams();
        rllpImg.topMargin = scaleHeight(rllpImg.topMargin, screenHeight);
        rllpImg.width = scaleWidth(rllpImg.width, screenWidth);
        rllpImg.height = scaleHeight(rllpImg.height, screenHeight);
        this.iconTextView.setLayoutParams(rllpImg);
        this.iconTextView
                .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleTextSize(this.iconTextView.getTextSize(), screenHeight));

        // Only the heights of the back and start buttons are scaled, plus the start button's text
        // size; their widths stay as laid out.
        rllpImg = (RelativeLayout.LayoutParams) this.backButton.getLayoutParams();
        rllpImg.height = scaleHeight(rllpImg.height, screenHeight);
        this.backButton.setLayoutParams(rllpImg);

        rllpImg = (RelativeLayout.LayoutParams) this.startButton.getLayoutParams();
        rllpImg.height = scaleHeight(rllpImg.height, screenHeight);
        this.startButton.setLayoutParams(rllpImg);
        this.startButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleTextSize(this.startButton.getTextSize(), screenHeight));

        // copyright
        rllpImg = (RelativeLayout.LayoutParams) this.copyrightView.getLayoutParams();
        rllpImg.bottomMargin = scaleHeight(rllpImg.bottomMargin, screenHeight);
        rllpImg.topMargin = scaleHeight(rllpImg.topMargin, screenHeight);
        rllpImg.width = scaleWidth(rllpImg.width, screenWidth);
        rllpImg.height = scaleHeight(rllpImg.height, screenHeight);

        this.copyrightView.setLayoutParams(rllpImg);
        this.copyrightView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scaleTextSize(this.copyrightView.getTextSize(), screenHeight));
        LogUtil.debug(TAG, "[fitInActualScreen] ... end");
    }

    /**
     * show animation
     */
    public void showWidgetWithUsername(String userName) {
        LogUtil.debug(TAG, "[showWidgetWithUsername] start ...");
        CrashReporter.getInstance().reportEvent("10001", null);

        String subText;
        // The user name is HTML-encoded before it is wrapped in the colored font span, so
        // characters such as < or & show as text instead of being read as markup. A null name uses
        // the generic line.
        if (userName != null) {
            subText = "需 <font color=\"#4E6AF0\">" + TextUtils.htmlEncode(userName) + "</font> 本人完成如下动作";
        } else {
            subText = "需您本人完成如下动作";
        }

        if (subTextView != null) {
            subTextView.setText(Html.fromHtml(subText));
        }
        // The order matters: showCurrentStep reads the arrays that initNavAnimationFromFaceState
        // fills, and the countdown starts last.
        this.showWidget();
        this.initNavAnimationFromFaceState();
        this.showCurrentStep();
        this.startCountdown();
        LogUtil.debug(TAG, "[showWidgetWithUsername] ... end");
    }

    /**
     * show
     */
    public void showWidget() {
        LogUtil.debug(TAG, "[showWidget] start ...");
        this.guideLayout.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "[showWidget] ... end");
    }

    /**
     * 隐藏
     */
    public void hideWidget() {
        LogUtil.debug(TAG, "[hideWidget] start ...");
        // The countdown and animation stop before the layout is hidden, so a pending tick cannot
        // click the start button on a hidden guide.
        this.destroyWidget();
        this.guideLayout.setVisibility(View.GONE);
        LogUtil.debug(TAG, "[hideWidget] ... end");
    }

    /**
     * widget 是否可见
     *
     * @return 是否可见
     */
    public boolean isWidgetVisible() {
        return this.guideLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * destroy Widget
     */
    public void destroyWidget() {
        LogUtil.debug(TAG, "[destroyWidget] start ...");
        try {
            // The countdown is canceled before the animation stops; an exception from either step
            // is logged and swallowed.
            cancelCountdown();
            stopNavAnimation();
        } catch (Throwable ex) {
            LogUtil.error(TAG, ex);
        }
        LogUtil.debug(TAG, "[destroyWidget] ... end");
    }

    /**
     * apply theme
     *
     */
    public void applyTheme() {
        LogUtil.debug(TAG, "[applyTheme] start ...");

        FaceTheme.getInstance().setImageBitmap(backButton, FaceTheme.faceNavButton);
        FaceTheme.getInstance().applyColor(startButton, FaceTheme.colorButtonText);

        LogUtil.debug(TAG, "[applyTheme] ... end");
    }

    public boolean isCountdownFinished() {
        // True once the countdown has reached 0. It is also true before any tick when the widget
        // was built with 0 or a negative number of seconds.
        return (countdownSeconds <= 0);
    }

    public interface StartClickListener {
        void onStartClicked();
    }
}
