/*
 * Owns the home screen's CameraFragment and the two camera tabs above it, keeping the fragment's
 * camera mode, the tabs' positions and colors and a button-state callback in step. Tab clicks,
 * flings and the constructor all go through switchCameraFragment, which drops repeated or
 * overlapping requests, asks the fragment to switch, then slides and recolors the tabs.
 * isSwitching and animRunning are the shared guards: the fragment's completion callback clears the
 * first, and the end or cancel of the tab animation clears the second. resumeCamera and
 * pauseCamera open and close the camera on a background pool, and resumeCamera first checks the
 * camera permission and can request it. Most other public methods forward straight to the
 * fragment.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PublishContent;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.view.MainSubgradeLayout;
import com.alibaba.android.luffy.camera.CameraFragment;
import com.alibaba.android.luffy.recorder.callback.CameraSwitchListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

public class CameraManager {

    /**
     * Used both for the permission request and for the settings dialog shown after a permanent
     * denial.
     */
    private static final int PERMISSION_REQUEST_CODE = 32;
    private final String TAG = "CameraManager";
    public static final int TAB_NORMAL = 0;
    public static final int TAB_EFFECT = 1;
    public static final int NO_TAB = -1;
    private DonutProgress progressBar;

    /**
     * The status of currently displayed camera fragment.
     */
    private int currentType = NO_TAB;
    /**
     * True while the fragment reports a switch still in progress; it is set from doSwitchCamera's
     * result and cleared by switchCallback.
     */
    private boolean isSwitching = false;

    /**
     * Indexed by camera type, with slot 0 holding the normal tab and slot 1 the effect tab, so
     * updateTabColors can compare indexes directly with type values.
     */
    private TextView[] tabViews = new TextView[2];
    /**
     * Weak so the manager does not keep the activity alive; destroy clears it, and after that
     * updateTabColors does nothing.
     */
    private WeakReference<MainActivity> activityRef;
    private MainSubgradeLayout subgradeLayout;
    private CameraFragment cameraFragment;
    private TextView normalTab; // Left tab
    private float normalTabX, normalTabStartX;
    private TextView effectTab; // Right tab
    private float effectTabX, effectTabStartX;
    private int tabMargin;
    private ValueAnimator tabAnimator;
    private View tabBar;
    private View indicatorView;
    private ButtonStateListener buttonStateListener;
    private boolean skipNextResume = false;
    /**
     * True from the start of a switch until the tab animation ends or is cancelled, or reset at
     * once when there is no previous tab to animate from.
     */
    private boolean animRunning = false;

    public CameraManager(MainActivity context, int containerId, int subgradeId, int normalTabId, int effectTabId, int tabBarId, int indicatorId) {
        activityRef = new WeakReference<>(context);
        initTabs(context, normalTabId, effectTabId);
        // The fragment must exist before the transaction below and before switchCameraFragment,
        // which calls into it.
        createCameraFragment();
        context.getSupportFragmentManager().beginTransaction()
            .replace(containerId, cameraFragment).commitAllowingStateLoss();
        subgradeLayout = (MainSubgradeLayout) context.findViewById(subgradeId);
        tabBar = context.findViewById(tabBarId);
        // indicatorView has to be looked up before the initial switch, because updateIndicator
        // uses it.
        indicatorView = context.findViewById(indicatorId);
        // Because currentType is still NO_TAB, this skips the canSwitch check and sets the tab
        // colors at once without sliding.
        switchCameraFragment(TAB_EFFECT);
        if (subgradeLayout != null) {
            // Posted so the tab positions are read after layout has placed the views.
            subgradeLayout.post(() -> {
                normalTabStartX = normalTab.getX();
                effectTabStartX = effectTab.getX();
            });
        }
    }

    private ValueAnimator createFloatAnimator(float start, float end) {
        ValueAnimator tabAnimator = ValueAnimator.ofFloat(start, end);
        tabAnimator.setDuration(300);
        return tabAnimator;
    }

    private void createCameraFragment() {
        cameraFragment = new CameraFragment();
    }

    private void initTabs(Activity context, int normalTabId, int effectTabId) {
        if (context == null) return;
        normalTab = (TextView) context.findViewById(normalTabId);
        effectTab = (TextView) context.findViewById(effectTabId);
        normalTab.setTag(TAB_NORMAL);
        effectTab.setTag(TAB_EFFECT);
        normalTab.setOnClickListener(normalTabClickListener);
        effectTab.setOnClickListener(effectTabClickListener);

        tabMargin = context.getResources().getDimensionPixelSize(R.dimen.main_tab_margin);
        tabViews[0] = normalTab;
        tabViews[1] = effectTab;
        effectTab.post(() -> {
            effectTabX = effectTab.getX();
            normalTabX = normalTab.getX();
        });
    }

    private MainSubgradeLayout.FlingListener flingListener = new MainSubgradeLayout.FlingListener() {

        // A direction of true moves to the lower type and stops at 0; false always asks for
        // currentType + 1.
        @Override
        public void onFling(boolean direction) {
            LogUtils.i("cam", "onFling " + direction);
            if (direction) {
                if (currentType == 0) {
                    return;
                }
                switchCameraFragment(currentType - 1);
            } else {
                switchCameraFragment(currentType + 1);
            }
        }
    };

    /**
     * Clicks on the normal tab go through TabClickListener and pass UserInfoAspect before
     * switching, while the effect tab below switches directly.
     */
    private View.OnClickListener normalTabClickListener = new TabClickListener(this);

    private View.OnClickListener effectTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initTabs supplies the target type, which is TAB_EFFECT for this tab.
            switchCameraFragment((Integer) v.getTag());
        }
    };

    private CameraSwitchListener switchCallback = new CameraSwitchListener() {
        @Override
        public void onSwitchCompleted() {
            // Releases the isSwitching guard in switchCameraFragment once the fragment finishes
            // switching.
            isSwitching = false;
        }
    };

    /**
     * The request is made on the top activity, while the denial dialogs and the rationale use the
     * passed context.
     */
    private void requestCameraPermission(Activity context) {
        // 申请权限。
        AndPermission.with(ActivityStack.getInstance().getTopActivity())
                .requestCode(PERMISSION_REQUEST_CODE)
                .permission(Permission.CAMERA)
        .callback(new PermissionListener() {
            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // 是否有不再提示并拒绝的权限。
                if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                    // 显示设置对话框
                    AndPermission.defaultSettingDialog(context, PERMISSION_REQUEST_CODE).show();
                } else {
                    ToastUtils.show(context.getApplicationContext(), R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // Passing false means that a grant resumes the camera and can never trigger
                // another request.
                resumeCamera(false, false);
            }
        })
        .rationale(((requestCode, rationaleExecutor) -> {
            // The rationale dialog is skipped for a finishing or destroyed activity.
            if(context == null || context.isFinishing() || context.isDestroyed()) {
                return;
            }
            AndPermission.rationaleDialog(context, rationaleExecutor).show();
        }))
        .start();

    }


    private void updateIndicator(int type) {
        indicatorView.setBackgroundResource(R.drawable.icon_camera_point);
    }

    /**
     * With current equal to NO_TAB there is nothing to slide, so the colors jump to the target
     * state and the animation guard is released at once. Otherwise both tabs move by the same
     * distance from where they stand now.
     */
    private void animateTabSwitch(final int current, final int target) {
        if (current == NO_TAB) {
            LogUtils.i(TAG, "resetTabStatus " + current);
            updateTabColors(current, target, 1.0f);
            animRunning = false;
            return;
        }
        // Positive when moving to a lower type. From 1 to 0 with a 20 px margin and a 100 px tab
        // width, the tabs move 120 px right; from 0 to 1 they move 120 px left.
        final float distance = (current - target) * (tabMargin + effectTab.getWidth());
        LogUtils.i("cam", "mTVEffectTab.getX() " + effectTab.getX() + ", " + distance);
        // Captured before the animation starts, so every frame offsets from the same origin
        // instead of adding up.
        final float normalX = normalTab.getX();
        final float effectX = effectTab.getX();
        ValueAnimator animator = createFloatAnimator(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                normalTab.setX(normalX + distance * value);
                effectTab.setX(effectX + distance * value);
                updateTabColors(current, target, value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Cancel and end both snap to the final position and colors, so the tabs never stay
            // part-way and animRunning is cleared either way.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                normalTab.setX(normalX + distance);
                effectTab.setX(effectX + distance);
                updateTabColors(current, target, 1.0f);
                animRunning = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                normalTab.setX(normalX + distance);
                effectTab.setX(effectX + distance);
                updateTabColors(current, target, 1.0f);
                animRunning = false;
            }
        });
        animator.start();
    }

    /**
     * Returns the fragment's answer, which becomes isSwitching: true means a switch is pending
     * until switchCallback runs.
     */
    private boolean doSwitchCamera(int target) {
        LogUtils.e(TAG, "switchCamera  current " + target);
        cameraFragment.setHostResumed(true);
        return cameraFragment.switchCamera(target, switchCallback);
    }

    final void switchCameraFragment(int type) {

        LogUtils.e(TAG, "switchCameraFragment " + type
            + ", mIsSwitching " + isSwitching + ", mIsAnimRunning " + animRunning);

        // The guards run in order: the same type, then a switch or animation already in flight,
        // then the fragment's own veto, which is checked only while a real tab is showing.
        if (type == currentType) {
            return;
        }
        // 避免快速点击tab切换导致画面错乱，切换或动画进行中时忽略点击
        if (isSwitching || animRunning) {
            return;
        }
        if ((currentType >= 0 && currentType <= 1) && !cameraFragment.canSwitch()) {
            return;
        }

        // Both flags are raised before calling into the fragment so that any request arriving
        // meanwhile is refused; isSwitching is then overwritten by the fragment's answer.
        isSwitching = true;
        animRunning = true;
        // The old type is saved before currentType changes, because the animation needs both ends.
        int current = currentType;
        isSwitching = doSwitchCamera(type);
        currentType = type;
        animateTabSwitch(current, type);
        updateIndicator(type);
    }

    private boolean isValidCameraType(int type) {
        return type >= 0 && type <= 1;
    }

    /**
     * value runs from 0 to 1. At 0 each tab shows its color for current, at 1 its color for
     * target, and in between an ARGB blend. For current 1, target 0 and value 0.5, tab 0 is
     * halfway from 60% white to white and tab 1 is halfway back.
     */
    private void updateTabColors(int current, int target, float value) {
        // Returns early after destroy or once the activity has been collected, since every color
        // is resolved from it.
        if (activityRef == null || activityRef.get() == null) return;
        float buttonAlpha = 1.0f;
        for (int i = 0; i < tabViews.length; i++) {
            int currentColor = i == current ?
                    ContextCompat.getColor(activityRef.get(), R.color.white) :
                    ContextCompat.getColor(activityRef.get(), R.color.white_alpha_60_color);
            int targetColor;
            if (i == target) {
                targetColor = ContextCompat.getColor(activityRef.get(), R.color.white);
            } else {
                targetColor = ContextCompat.getColor(activityRef.get(), R.color.white_alpha_60_color);
                // Set whenever any tab is not the target, so the reported alpha becomes 0.4 in
                // that case.
                buttonAlpha = 0.4f;
            }
            int result = (int) new ArgbEvaluator().evaluate(value, currentColor, targetColor);
            tabViews[i].setTextColor(result);
            tabViews[i].setShadowLayer(4, 0, 0, 0x66000000);
        }
        if (buttonStateListener != null) {
            // The color passed blends opaque white with itself, so listeners get opaque white;
            // added is always true.
            buttonStateListener.onButtonStateChanged(buttonAlpha,
                    (int) new ArgbEvaluator().evaluate(value, 0xffffffff, 0xffffffff), true);
        }
    }

    /**
     * 按钮状态变化回调
     */
    public interface ButtonStateListener {
        void onButtonStateChanged(float alpha, int color, boolean added);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraMarker {

    }

    public int getCurrentType() {
        return currentType;
    }

    public void exitMultiMode() {
        cameraFragment.exitMultiMode(true, false);
    }

    public void setButtonStateChangeCallback(ButtonStateListener buttonStateListener) {
        this.buttonStateListener = buttonStateListener;
    }

    /**
     * Closing runs on the same pool that resumeCamera uses for opening, so it does not block the
     * caller.
     */
    public void pauseCamera() {
        LogUtils.e(TAG, "pauseCamera " + currentType);
        ThreadPoolFactory.getSingleThreadPool().execute(() -> cameraFragment.closeCamera());
    }

    public void resetFilterType() {
        cameraFragment.resetFilterType();
    }

    /**
     * requestPermission decides whether a missing camera permission prompts the user; otherwise
     * the call simply returns. Nothing happens if there is no top activity or if it is finishing
     * or destroyed.
     */
    public void resumeCamera(boolean requestPermission, boolean needStartSubmittingTask) {
        LogUtils.e(TAG, "resumeCamera " + currentType + ", isOnResume " + needStartSubmittingTask);
        // A pending skip swallows exactly one resume and is then cleared.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }

        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        if (topActivity.isFinishing() || topActivity.isDestroyed()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(topActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (requestPermission) {
                requestCameraPermission(topActivity);
            }
            return;
        }

        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            cameraFragment.setHostResumed(needStartSubmittingTask);
            cameraFragment.openCamera(needStartSubmittingTask);
        });
        // Sets the tab colors for the current type at once, which also releases animRunning.
        animateTabSwitch(NO_TAB, currentType);
        skipNextResume = false;
    }

    public void clearBannerNumber() {
        cameraFragment.clearBannerNumber();
    }

    public void addDataToCamera(@NonNull PublishContent publishContent, boolean isDraft) {
        cameraFragment.addData(publishContent.getMedias(), isDraft);
    }

    public boolean onBackPressed() {
        return cameraFragment.onBackPressed();
    }

    public boolean onVolumeKeyPressEvent(int keyCode) {
        return cameraFragment.onVolumeKeyPressEvent(keyCode);
    }

    public boolean onRecordButtonTouch(MotionEvent event) {
        if(cameraFragment != null) {
            return cameraFragment.onRecordButtonTouch(event);
        }
        return false;
    }

    public void setRecordButtonVisible(boolean visibility) {
        // Passes the current type so the fragment knows which mode's button to change.
        cameraFragment.setRecordButtonVisibility(currentType, visibility);
    }

    public void setTabVisible(boolean visibility) {
        tabBar.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        // The indicator is hidden whether or not the bar is shown.
        indicatorView.setVisibility(View.INVISIBLE);
    }

    public void setBannerNumber(String bannerNumber) {
        cameraFragment.setBannerNumber(bannerNumber);
    }

    public void setProgressBar(DonutProgress bar) {
        this.progressBar = bar;
    }


    /**
     * Only drops the activity reference; the fragment and the listeners remain in place.
     */
    public void destroy() {
        activityRef = null;
    }

    public boolean onMainBarClicked(int index, Runnable whenDraftNotExist) {
        return cameraFragment.onMainBarClicked(index, whenDraftNotExist);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG, "onActivityResult");
        cameraFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns false while no fragment exists.
     */
    public boolean isPublish() {
        if (cameraFragment != null) {
            return cameraFragment.inPublish();
        }
        return false;
    }

}
