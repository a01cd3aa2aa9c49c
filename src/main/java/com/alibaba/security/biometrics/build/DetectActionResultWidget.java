/*
 * Shows the outcome of a face liveness check as a panel over the detection layout. It has a
 * success state with only an icon and a title, and an error state with a title, a message, a
 * confirm button, a back button and an optional second button. initWidget looks up the views,
 * fitInActualScreen rescales their layout values by screen height over 1334 and screen width over
 * 750, and applyTheme colors them, so all of them depend on initWidget having run first.
 * showErrorResult turns an error code into strings and a result code, first letting the auth
 * callback veto a retry and folding repeated failures into one threshold message. A button tap
 * reports a code to the layout listener and hides the panel 200 ms later, and showing or hiding
 * the panel reports an event.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.auth.FaceLivenessActivity;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

public class DetectActionResultWidget extends ScaledLayoutHelper {

    /**
     * Each view field stays null until initWidget runs, and destroyWidget is the only method that
     * checks for null before using one.
     */
    private RelativeLayout rootLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    private ImageView backButtonView;
    private Button confirmButton;
    private Button otherButton;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * widget, so the delayed hides posted in showResult run on that thread, and construction must
     * happen on a thread that has a Looper.
     */
    private Handler handler = new Handler();

    public DetectActionResultWidget(FaceLivenessLayout layout, WindowManager windowManager) {
        super(layout, windowManager);
    }

    @Override
    public void initWidget() {
        LogUtil.debug("DetectActionResultWidget", "[initWidget] start ...");

        rootLayout = ViewFinder.findView(layout, R.id.abfl_widget_detectactionresult, RelativeLayout.class);
        iconView = ViewFinder.findView(layout, R.id.abfl_widget_dar_icon, ImageView.class);
        titleView = ViewFinder.findView(layout, R.id.abfl_widget_dar_title, TextView.class);
        contentView = ViewFinder.findView(layout, R.id.abfl_widget_dar_content, TextView.class);
        backButtonView = ViewFinder.findView(layout, R.id.abfl_widget_dar_back_btn, ImageView.class);
        confirmButton = ViewFinder.findView(layout, R.id.abfl_widget_dar_btn, Button.class);
        otherButton = ViewFinder.findView(layout, R.id.abfl_widget_dar_other_btn, Button.class);

        LogUtil.debug("DetectActionResultWidget", "[initWidget] ... end");
    }

    @Override
    public void fitInActualScreen(Point displaySizePoint, int circleDiameter) {
        LogUtil.debug("DetectActionResultWidget",
            "[fitInActualScreen] start ... --circleDiameter: " + circleDiameter);

        // Width and height are read from the default display on every call, in pixels.
        Display display = windowManager.getDefaultDisplay();
        final int screenWidth = display.getWidth();
        final int screenHeight = display.getHeight();

        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            // Each value is multiplied from the current layout value, so a second call scales it
            // again; with integer math, a 100 px margin on a 2001 px tall screen becomes 100 *
            // 2001 / 1334 = 150.
            lp.topMargin = lp.topMargin * screenHeight / 1334;
            lp.height = lp.height * screenHeight / 1334;
            lp.width = lp.height * screenHeight / 1334;
            iconView.setLayoutParams(lp);
        }
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.topMargin = lp.topMargin * screenHeight / 1334;
            // The height is 1.5 times the text size taken before the text is resized on the
            // following lines, then scaled. A 30 px title on a 2668 px tall screen gets a height
            // of 30 * 1.5 * 2668 / 1334 = 90 and a text size of 60 px, and the cast truncates the
            // fraction.
            lp.height = (int) (titleView.getTextSize() * 1.5 * screenHeight / 1334);
            // The width ignores the layout value and is fixed at 610/750 of the screen width, so a
            // 1080 px wide screen gives 610 * 1080 / 750 = 878 px.
            lp.width = 610 * screenWidth / 750;
            titleView.setLayoutParams(lp);
            // getTextSize returns pixels, so passing COMPLEX_UNIT_PX keeps the unit the same; the
            // default unit would read the number as sp and apply font density on top of it.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * screenHeight / 1334);
        }
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            lp.topMargin = lp.topMargin * screenHeight / 1334;
            lp.height = (int) (contentView.getTextSize() * 1.5 * screenHeight / 1334);
            // The message gets a wider fixed share than the title, 650/750 of the screen width,
            // which is 936 px on a 1080 px wide screen.
            lp.width = 650 * screenWidth / 750;
            contentView.setLayoutParams(lp);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentView.getTextSize() * screenHeight / 1334);
        }
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backButtonView.getLayoutParams();
            lp.height = lp.height * screenHeight / 1334;
            lp.leftMargin = lp.leftMargin * screenWidth / 750;
            // The right margin copies the already scaled left margin, so the back button gets the
            // same inset on both sides.
            lp.rightMargin = lp.leftMargin;
            lp.topMargin = lp.topMargin * screenHeight / 1334 - 0;
            backButtonView.setLayoutParams(lp);
        }
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
            // Only the confirm button's height and text size are scaled; its width and margins
            // keep their layout values.
            lp.height = lp.height * screenHeight / 1334;
            confirmButton.setLayoutParams(lp);
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, confirmButton.getTextSize() * screenHeight / 1334);
        }
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) otherButton.getLayoutParams();
            // The second button scales only its top margin and text size and keeps its layout
            // height.
            lp.topMargin = lp.topMargin * screenHeight / 1334;
            otherButton.setLayoutParams(lp);
            otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherButton.getTextSize() * screenHeight / 1334);
        }

        LogUtil.debug("DetectActionResultWidget", "[fitInActualScreen] ... end");
    }

    @Override
    public void showWidget() {
        LogUtil.debug("DetectActionResultWidget", "[showWidget] start ...");

        // Only visibility changes here; the panel's contents come from showSuccessResult or
        // showResult.
        rootLayout.setVisibility(View.VISIBLE);

        LogUtil.debug("DetectActionResultWidget", "[showWidget] ... end");
    }

    @Override
    public void hideWidget() {
        LogUtil.debug("DetectActionResultWidget", "[hideWidget] start ...");

        rootLayout.setVisibility(View.GONE);
        // Event "10042" is reported on every hide, including the delayed hides that follow a
        // button tap.
        CrashReporter.getInstance().reportEvent("10042", null);

        LogUtil.debug("DetectActionResultWidget", "[hideWidget] ... end");
    }

    @Override
    public void destroyWidget() {
        LogUtil.debug("DetectActionResultWidget", "[destroyWidget] start ...");

        if (rootLayout != null) {
            // Clears any animation still attached to the root layout.
            rootLayout.clearAnimation();
        }

        LogUtil.debug("DetectActionResultWidget", "[destroyWidget] ... end");
    }

    @Override
    public void applyTheme() {
        LogUtil.debug("DetectActionResultWidget", "[applyTheme] start ...");

        // The title and the message both take the error text color, and showSuccessResult does not
        // recolor them, so the success title also uses that color.
        FaceTheme.getInstance().setImageBitmap(backButtonView, FaceTheme.faceNavButton);
        FaceTheme.getInstance().applyColor(titleView, FaceTheme.colorErrorText);
        FaceTheme.getInstance().applyColor(contentView, FaceTheme.colorErrorText);
        FaceTheme.getInstance().applyColor(confirmButton, FaceTheme.colorButtonText);

        LogUtil.debug("DetectActionResultWidget", "[applyTheme] ... end");
    }

    public void showSuccessResult() {
        LogUtil.debug("DetectActionResultWidget", "[showSuccessDetectActionResult] start ...");

        // The other elements are made INVISIBLE rather than GONE, so they keep their space and the
        // icon and title stay where fitInActualScreen placed them.
        iconView.setImageResource(R.drawable.face_result_icon_ok);
        titleView.setText(R.string.face_liveness_success);
        contentView.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
        backButtonView.setVisibility(View.INVISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        // showWidget only changes visibility, so the alpha reset that follows it keeps any earlier
        // transparency on the root out of the success view.
        showWidget();
        // 置为不透明
        rootLayout.setAlpha(1f);
        Bundle params = new Bundle();
        // res_type 1 marks success in event "10041"; showErrorResult reports the same event with
        // 0.
        params.putInt("res_type", 1);
        CrashReporter.getInstance().reportEvent("10041", params);

        LogUtil.debug("DetectActionResultWidget", "[showSuccessDetectActionResult] ... end");
    }

    /**
     * Maps detectError to a title, a message, a button label and a result code, then shows them
     * through showResult, and the listener gets that code when the confirm button is tapped. The
     * layout must already hold its activity, because the activity supplies the auth context, the
     * resources and the params.
     */
    public void showErrorResult(int detectError, final FaceLivenessLayout.LayoutListener listener) {
        LogUtil.debug("DetectActionResultWidget",
            "[showErrorDetectActionResult] start ... --detectError: " + detectError);

        // If no case below matches, the title stays empty and nothing is shown. Cases that set no
        // message leave content as "" rather than null, so showResult shows an empty but visible
        // message line.
        String title = "";
        String content = "";
        String confirmText = "";
        int code = 0;

        // 获得Activity和Resources
        FaceLivenessActivity activity = layout.getActivity();
        AuthContext authContext = activity.getAuthContext();
        Resources resources = activity.getResources();

        // 默认按钮文案为重试
        confirmText = resources.getString(R.string.face_detect_dialog_btn_retry);

        // 以下错误先询问业务方是否允许重试，返回非0时改为对应的阈值提示
        if (detectError == 1059
            || detectError == 1058
            || detectError == 1057
            || detectError == 1061
            || detectError == 1063
            || detectError == 1062
            || detectError == 1012) {
            // The callback gets a fresh empty Bundle. A return of 0 keeps the error, 1 turns it
            // into 1071 and any other value turns it into 1072. For example, 1057 with a return of
            // 2 becomes 1072, which shows the second business-threshold title with code 162.
            // Anything thrown is logged and reported, and the error stays unchanged.
            try {
                int events = authContext.getAuthCallback().onBeforeRetry(authContext, new Bundle());
                switch (events) {
                    case 0:
                        break;
                    case 1:
                        detectError = 1071;
                        break;
                    default:
                        detectError = 1072;
                        break;
                }
            } catch (Throwable e) {
                LogUtil.error("DetectActionResultWidget", e);
                CrashReporter.getInstance().reportError(e);
            }
        }

        // 达到K_RT_THRESHOLD阈值时，不再区分具体错误，统一提示
        if (FaceContext.getInstance().getStage() >= activity.getParamsHelper().getParams().getInt("K_RT_THRESHOLD")
            && (detectError == 1059
            || detectError == 1058
            || detectError == 1012)) {
            // Only 1059, 1058 and 1012 that came through the callback unchanged are folded here;
            // results already turned into 1071 or 1072 are not. Bundle.getInt returns 0 for a
            // missing key, so without K_RT_THRESHOLD any stage of 0 or more qualifies. With a
            // threshold of 3, stage 3 and error 1059, the panel shows the retry-threshold title,
            // an OK label and code 1024.
            detectError = 1024;
        }

        // Several inputs share one result code: 1058 and 1059 give 10002, 1061 and 1062 give 1061,
        // 1009 and 1073 give 10010, and 1070 through 1072 give 162. Cases that set no confirmText
        // keep the retry label chosen above.
        switch (detectError) {
            case 102:
            case 1014:
            case 1015: {                                                // 相机权限错误
                title = resources.getString(R.string.face_detect_camera_no_permission_title);
                content = resources.getString(R.string.face_detect_camera_open_permission_text);
                confirmText = resources.getString(R.string.face_detect_alert_dialog_msg_ok_text);
                code = 10012;
                break;
            }
            case 103:
            case 1016: {                                                // 无前置摄像头
                title = resources.getString(R.string.face_detect_camera_configuration_nofront_title);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_ok);
                code = 10013;
                break;
            }
            case 154:
            case 1017: {
                title = resources.getString(R.string.face_detect_camera_configuration_cpu_low_title);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_ok);
                code = 10014;
                break;
            }
            // 170 shows the same title as 154 and 1017 but reports its own code, 170.
            case 170: {
                title = resources.getString(R.string.face_detect_camera_configuration_cpu_low_title);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_ok);
                code = 170;
                break;
            }
            case 1005: {                                                // 此张图片质量差
                title = resources.getString(R.string.face_detect_dialog_quality_not_enough_error);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_retry);
                code = 10009;
                break;
            }
            case 1009: {                                                // 算法库初始化返回错误
                title = resources.getString(R.string.face_detect_dialog_algorithm_init_error);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_ok);
                code = 10010;
                break;
            }
            case 1073: {                                                // 返回的实时预览帧格式有误
                title = resources.getString(R.string.face_detect_dialog_preview_frame_error);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_ok);
                code = 10010;
                break;
            }
            case 1012: {                                                // 动作错误
                title = resources.getString(R.string.face_liveness_action_fail);
                content = resources.getString(R.string.face_liveness_action_fail_msg);

                // 根据不同的错误码，展示不同的描述文案
                if (FaceContext.getInstance().getResultCode() == LivenessDetector.DetectFailedType.ACTIONBLEND.getValue()) {
                    content = resources.getString(R.string.face_liveness_action_fail_tip_action_wrong);
                } else if (FaceContext.getInstance().getResultCode() == LivenessDetector.DetectFailedType.NOTVIDEO.getValue()) {
                    content = resources.getString(R.string.face_liveness_action_fail_tip_face_error);
                } else if (FaceContext.getInstance().getResultCode() == LivenessDetector.DetectFailedType.OCCLUSION.getValue()) {
                    content = resources.getString(R.string.face_liveness_action_fail_tip_occlusion);
                } else {
                    content = resources.getString(R.string.face_liveness_action_fail_tip_common);
                }

                code = 1012;
                break;
            }
            case 1024: {                                                // 达到重试阈值
                title = resources.getString(R.string.face_liveness_reach_retry_threshold);
                confirmText = resources.getString(R.string.face_liveness_ok);
                code = 1024;
                break;
            }
            case 1051:
            // 1051 is reported as 10004, and both keep the default retry label with no message.
            case 10004: {                                               // 检测被系统中断
                title = resources.getString(R.string.face_detect_dialog_interrupt_error);
                code = 10004;
                break;
            }
            case 10007: {
                title = resources.getString(R.string.face_detect_dialog_network_error);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_reupload);
                code = 10007;
                break;
            }
            case 10020: {
                title = resources.getString(R.string.face_detect_windows_close);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_sure);
                code = 10020;
                break;
            }
            case 1056: {                                                // 上传失败
                title = resources.getString(R.string.face_liveness_upload_fail);
                content = resources.getString(R.string.face_liveness_upload_fail_msg);
                code = 1056;
                break;
            }
            case 1057: {                                                // 算法校验失败
                title = resources.getString(R.string.face_liveness_recognize_fail);
                content = resources.getString(R.string.face_liveness_recognize_fail_msg);
                code = 1057;
                break;
            }
            case 1058: {
                title = resources.getString(R.string.face_liveness_action_fail);
                content = resources.getString(R.string.face_liveness_adjust_fail_msg);
                code = 10002;
                break;
            }
            case 1059: {                                                // 动作超时
                title = resources.getString(R.string.face_liveness_action_fail);
                content = resources.getString(R.string.face_liveness_action_fail_msg_timeout);
                code = 10002;
                break;
            }
            case 1061:
            case 1062: {
                title = resources.getString(R.string.face_detect_reflect_fail);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_retry);
                code = 1061;
                break;
            }
            case 1063: {
                title = resources.getString(R.string.face_detect_recap_fail);
                confirmText = resources.getString(R.string.face_detect_dialog_btn_retry);
                code = 1063;
                break;
            }
            case 1070: {
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_first);
                confirmText = resources.getString(R.string.face_liveness_ok);
                code = 162;
                break;
            }
            case 1071: {                                                // onBeforeRetry返回1
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_1);
                confirmText = resources.getString(R.string.face_liveness_ok);
                code = 162;
                break;
            }
            case 1072: {                                                // onBeforeRetry返回其他非0值
                title = resources.getString(R.string.face_liveness_business_reach_retry_threshold_2);
                confirmText = resources.getString(R.string.face_liveness_ok);
                code = 162;
                break;
            }
            // Unknown codes set nothing, which leaves the title empty.
            default:
                break;
        }

        // 标题非空时才显示
        if (!HexUtil.isBlank(title)) {
            // showOtherButton is read with false as its default, so the second button appears only
            // when the params set it.
            showResult(code, title, content, confirmText,
                listener, activity.getParamsHelper().getParams().getBoolean("showOtherButton", false));
        }

        // 打点用
        Bundle params = new Bundle();
        // The error event is reported even when an empty title meant nothing was shown.
        params.putInt("res_type", 0);
        CrashReporter.getInstance().reportEvent("10041", params);
        LogUtil.debug("DetectActionResultWidget", "[showErrorDetectActionResult] ... end");
    }

    /**
     * All setup runs inside one try block, so a failure partway through is logged and reported and
     * may leave the panel partly updated.
     */
    private void showResult(final int result, String title, String content, String confirmText,
                            final FaceLivenessLayout.LayoutListener listener, boolean showOtherButton) {
        try {
            // 设置标题
            titleView.setText(title);
            // 设置按钮文案
            confirmButton.setText(confirmText);
            // 设置ICON
            iconView.setImageResource(R.drawable.face_result_icon_fail);
            // 显示确定按钮
            confirmButton.setVisibility(View.VISIBLE);
            // 显示返回按钮
            backButtonView.setVisibility(View.VISIBLE);
            // The panel appears through ViewAnimationUtil with a 500 ms duration rather than
            // through showWidget, and every callback of the listener is empty.
            ViewAnimationUtil.showViewWithAnimation(rootLayout, 500, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // A null message gives empty text and an INVISIBLE view. From showErrorResult the
            // message is never null, because every assignment there comes from getString or the ""
            // default.
            if (content != null) {
                contentView.setText(content);
            } else {
                contentView.setText("");
            }
            contentView.setVisibility(content == null ? View.INVISIBLE : View.VISIBLE);

            // 确认按钮的点击事件
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 防止按钮被连续点击
                        confirmButton.setOnClickListener(null);

                        // 回调当前的状态
                        listener.onFaceSizeChanged(result, 0);

                        // 页面通过延迟进行移除
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideWidget();
                            }
                        }, 200);
                    } catch (Throwable e) {
                        LogUtil.error("DetectActionResultWidget", e);
                        CrashReporter.getInstance().reportError(e);
                    }
                }
            });

            // The second button always reports the fixed code 157 with 1, whatever the error was.
            // Like the confirm button, it removes its own listener, so every showResult call sets
            // a fresh one.
            if (showOtherButton) {
                otherButton.setVisibility(View.VISIBLE);
                otherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 防止按钮被连续点击
                            otherButton.setOnClickListener(null);

                            // 回调当前的状态
                            listener.onFaceSizeChanged(157, 1);

                            // 页面通过延迟进行移除
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideWidget();
                                }
                            }, 200);
                        } catch (Throwable e) {
                            LogUtil.error("DetectActionResultWidget", e);
                            CrashReporter.getInstance().reportError(e);
                        }
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the layout while hiding it when the params
                // do not ask for it.
                otherButton.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            LogUtil.error("DetectActionResultWidget", e);
            CrashReporter.getInstance().reportError(e);
        }
    }

}
