/*
 * Spotlight-style alert that names the current AOI, lets the user jump to that AOI's feed, and
 * fades a light in over a dimming scrim. A static build call inflates the layout, makes the dialog
 * itself the click listener for the name and the close button, and stores the AOI fields and an
 * optional closeAction; the one-argument build fills these from the AMapManager singleton. show
 * sizes and centers the window, then starts the fade half a second later. Cancelling, by back
 * press or by tapping the name, dismisses and runs closeAction through the cancel listener, while
 * the close button dismisses and runs it directly.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

import java.lang.ref.WeakReference;

public class AoiLightedAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Held weakly; when it is cleared or is not an Activity, onClick falls back to the top of
     * ActivityStack and show skips its finishing check.
     */
    private WeakReference<Context> contextRef;

    private View scrimView;
    private View lightView;
    private String aoiId;
    private String aoiName;
    private String city;
    private Runnable closeAction;

    /**
     * Private, so instances come only from build, which passes the same inflated view it then adds
     * as content, so the scrim and light found here are the ones on screen.
     */
    private AoiLightedAlertDialog(@NonNull Context context, @StyleRes int themeResId, View rootView) {
        super(context, themeResId);

        contextRef = new WeakReference<>(context);

        scrimView = rootView.findViewById(R.id.alad_scrim);
        lightView = rootView.findViewById(R.id.alad_light);
    }

    public static AoiLightedAlertDialog build(Context context) {
        return build(context, AMapManager.getInstance().getAoiName(), AMapManager.getInstance().getAoiID(), AMapManager.getInstance().getAoiCity(), null);
    }

    /**
     * 聚光灯淡入、背景遮罩淡出 动画
     */
    private void fadeIn() {
        // Over 500 ms the light goes from alpha 0 to 1 while the scrim goes from 0.4 to 0; at
        // fraction 0.5 the light is 0.5 and the scrim 0.2.
        ValueAnimator lightingUp = ValueAnimator.ofFloat(0.0f, 1.0f);
        lightingUp.setDuration(500);
        lightingUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                lightView.setAlpha(fraction);
                scrimView.setAlpha((1 - fraction) * 0.4f);
            }
        });
        lightingUp.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alad_aoiname:
                // 跳转AOI
                if (contextRef.get() != null && contextRef.get() instanceof Activity) {
                    RBActivityLauncherUtils.enterAoiFeed((Activity) contextRef.get(), aoiId, aoiName, city, false);
                } else {
                    // 上下文不可用时，使用栈顶Activity启动
                    RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, aoiName, city, false);
                }
                // cancel rather than dismiss, so the cancel listener set in build also runs
                // closeAction after the jump.
                cancel();
                break;

            // 关闭
            case R.id.alad_close_btn:
                // dismiss does not fire the cancel listener, so closeAction runs here once and not
                // twice.
                dismiss();
                if (closeAction != null)
                    closeAction.run();
                break;
        }
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null)
            return;

        if (contextRef.get() instanceof Activity) {
            Activity activity = (Activity) contextRef.get();
            // Showing on the window of a finishing or destroyed activity would fail, so the call
            // returns without showing.
            if (activity.isFinishing() || activity.isDestroyed())
                return;
        }

        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);

        super.show();
        // The fade begins 500 ms after the dialog appears, so the light is fully up about one
        // second after show.
        lightView.postDelayed(() -> {
            fadeIn();
        }, 500);
    }

    public static AoiLightedAlertDialog build(Context context, String aoiName, String aoiId, String city, Runnable closeAction) {
        View rootView = View.inflate(context, R.layout.aoi_lighted_alert_dialog, null);
        AoiLightedAlertDialog dialog = new AoiLightedAlertDialog(context, R.style.RBDialog, rootView);
        dialog.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView aoiNameView = rootView.findViewById(R.id.alad_aoiname);
        aoiNameView.setText(StringUtils.combineCityAndAoiName(city, aoiName));
        aoiNameView.setOnClickListener(dialog);

        rootView.findViewById(R.id.alad_close_btn).setOnClickListener(dialog);

        dialog.aoiId = aoiId;
        dialog.aoiName = aoiName;
        dialog.city = city;
        dialog.closeAction = closeAction;

        dialog.setCancelable(true);

        // Runs for every cancel, including back press and the name tap, so closeAction fires on
        // those paths too.
        dialog.setOnCancelListener(dialog1 -> {
            dialog1.dismiss();
            if (dialog.closeAction != null)
                dialog.closeAction.run();
        });
        return dialog;
    }
}
