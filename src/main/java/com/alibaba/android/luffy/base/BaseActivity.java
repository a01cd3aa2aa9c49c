/*
 * A FragmentActivity base that ties shared behaviour into the lifecycle. On create and on new
 * intents it reports clicks on push messages carried in the intent, and it decides from a
 * @PageTrack annotation whether rotation detection applies. It also queues a display-cutout query
 * on the decor view. Pause and resume hand the rotate detector off through a flag, while the
 * status-bar helpers combine window colour, a reflective MIUI flag, StatusBarUtils and system UI
 * visibility bits. The kick-off check and the official-label flow run their API calls on the io
 * scheduler and handle results on the main thread.
 */
package com.alibaba.android.luffy.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.update.AppUpdateManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.StatusBarUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.UserHasBeenKickOffApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserShowLabelApi;
import com.alibaba.android.rainbow_data_remote.model.account.UserHasBeenKickOffVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserShowLabelVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.OfficialLabelDialog;
import com.alibaba.rainbow.commonui.graphics.CenteredImageSpan;
import com.taobao.agoo.TaobaoRegister;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Set only when onPause actually stopped a running detector, and cleared when onResume
     * restarts it, so resume restarts only what pause stopped.
     */
    private boolean rotateWasRunning = false;
    /**
     * Checked in onActivityResult: a RESULT_OK with this code installs a pending update.
     */
    public static final int REQUEST_CODE_UPDATE = 3000;

    private RotateConfig rotateDetector;
    /**
     * Fixed once in onCreate; it gates the detector calls made from onPause, onResume and
     * onDestroy.
     */
    private boolean supportsRotate = false;
    private boolean unusedFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View rootView = getWindow().getDecorView();
        super.onCreate(savedInstanceState);
        // Called from both onCreate and onNewIntent, so the click is reported whether the push
        // opens a new instance or reuses an existing one.
        handleAgooPushClick(getIntent());
        rotateDetector = RotateConfig.getInstance();
        // getClass() is the concrete subclass, so the annotation must sit on the subclass itself.
        supportsRotate = getClass().isAnnotationPresent(PageTrack.class);
        if (supportsRotate) {
            // Runs after super.onCreate and only for annotated pages; the base hook does nothing.
            postInitScreenRotate(rotateDetector);
        }
        // Posted rather than called directly, because the root window insets are null until the
        // decor view is attached, and getNotchParams then just logs and returns.
        rootView.post(this::getNotchParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAgooPushClick(intent);
    }

    private void handleAgooPushClick(Intent intent) {
        // A missing extra yields null, which TextUtils.isEmpty treats like an empty id, so nothing
        // is reported.
        String messageId = intent.getStringExtra("extra_agoo_push_message_id");
        if (!TextUtils.isEmpty(messageId)) {
            TaobaoRegister.clickMessage(this, messageId, "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onPause(this);
        // The detector is stopped only if it is running, and that fact is remembered so onResume
        // can tell a paused detector from one that was never started.
        if (supportsRotate && rotateDetector.isRunning()) {
            rotateDetector.stop(this);
            rotateWasRunning = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a null or empty name the tracker still gets onResume, but no page name is set.
        String pageName = getUTPageName();
        AnalyticsTracker.onResume(this);
        if (!TextUtils.isEmpty(pageName)) {
            AnalyticsTracker.updatePageName(this, getUTPageName());
        }
        if (supportsRotate && rotateWasRunning) {
            rotateWasRunning = false;
            rotateDetector.start(this);
        }
    }

    public void setFullScreen(boolean full) {
        // Uses a default delay of 100 ms before the fullscreen flag is added.
        setFullScreen(full, 100);
    }

    public void setFullScreen(boolean full, long delay) {
        if (full) {
            // Adding the flag is delayed but clearing it is immediate. For example,
            // setFullScreen(true) followed 50 ms later by setFullScreen(false) still ends in
            // fullscreen once the posted add fires at 100 ms.
            new Handler().postDelayed(() -> getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN), delay);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void setWhiteStatusBar() {
        // Below API 23 (M) the light-status-bar flag does not exist, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        // Dark icons are requested three ways: the MIUI extra flag, StatusBarUtils, and the
        // standard light-status-bar visibility bit set below.
        miuiSetStatusBarLightMode(true);
        StatusBarUtils.setStatusBarDarkIcon(BaseActivity.this, true);
        View view = window.getDecorView();
        if (view != null) {
            int vis = view.getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(vis);
        }
    }

    public void setBlackStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Window window = getWindow();
        // This call also clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which the following lines do not
        // touch, so the icons end up light on black.
        setStatusBarColor(Color.BLACK, false);
        window.setStatusBarColor(Color.BLACK);
        miuiSetStatusBarLightMode(false);
        StatusBarUtils.setStatusBarDarkIcon(BaseActivity.this, false);
    }

    /**
     * 设置状态栏颜色及模式
     *
     * @param color 状态栏颜色
     * @param dark  对应@see {@link BaseActivity#miuiSetStatusBarLightMode(boolean)} &
     *              {@link BaseActivity#miuiSetStatusBarLightMode(Activity, boolean)}
     */
    public void setStatusBarColor(int color, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Window window = getWindow();
        window.setStatusBarColor(color);
        miuiSetStatusBarLightMode(dark);
        StatusBarUtils.setStatusBarDarkIcon(BaseActivity.this, dark);
        View view = window.getDecorView();
        if (view != null) {
            int vis = view.getSystemUiVisibility();
            // Here "dark" means dark icons, so a white colour with dark=true gives dark text on a
            // white bar.
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(vis);
        }
    }

    public void setDarkStatusBarIcon(boolean isDark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        miuiSetStatusBarLightMode(isDark);
        StatusBarUtils.setStatusBarDarkIcon(BaseActivity.this, isDark);
        Window window = getWindow();
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View view = window.getDecorView();
        if (view != null) {

            // Lays content out under the status bar, which is made transparent at the end, so the
            // page draws behind the icons.
            setLayoutFullScreen(view, true);
            int vis = view.getSystemUiVisibility();
            if (isDark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(vis);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setLayoutFullScreen(View view, boolean isFull) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        int vis = view.getSystemUiVisibility();
        if (isFull) {
            vis |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            // ~A & ~B equals ~(A | B), so both layout flags are cleared and other bits are kept.
            vis &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        view.setSystemUiVisibility(vis);
    }

    public void setFullScreen(View view, boolean isFull) {
        // The log is written before the version check, so it also appears on devices where nothing
        // changes.
        LogUtils.i("fulls","setFullScreen " + isFull);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        int vis = view.getSystemUiVisibility();
        if (isFull) {
            // This hides the status bar through the view's visibility bits, unlike
            // setFullScreen(boolean), which uses the window flag FLAG_FULLSCREEN.
            vis |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            vis &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(vis);
    }

    public void setLayoutInCutoutArea(boolean display) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (display)
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            else
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            // The modified LayoutParams take effect only once they are written back with
            // setAttributes.
            getWindow().setAttributes(lp);
        }
    }

    public void getNotchParams() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //读全面屏安全区域
                if (DisplayUtils.getSafeAreaTop() >= 0) return;

                WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
                if (windowInsets == null) {
                    LogUtils.i(TAG, "rootWindowInsets is null");
                    return;
                }
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                // With no cutout nothing is stored, so the next activity to be created queries
                // again.
                if (displayCutout == null) {
                    LogUtils.i(TAG, "displayCutout is null");
                    return;
                }
                DisplayUtils.setSafeAreaTop(displayCutout.getSafeInsetTop());
                DisplayUtils.setDangerAreas(displayCutout.getBoundingRects());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideNavigationBar(boolean hide) {
        View decorView = getWindow().getDecorView();
        int uiVisibility = decorView.getSystemUiVisibility();
        if (hide) {
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            // Showing the navigation bar again also clears the immersive bit, so a later hide
            // starts from plain hide behaviour.
            uiVisibility &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        decorView.setSystemUiVisibility(uiVisibility);
    }

    public boolean miuiSetStatusBarLightMode(boolean light) {
        return miuiSetStatusBarLightMode(this, light);
    }

    public static boolean miuiSetStatusBarLightMode(Activity activity, boolean light) {
        boolean result = false;
        // The brand is compared case-insensitively; on any other brand the window is not touched
        // and false is returned.
        boolean manufacturerXiaomi = Build.BRAND.equalsIgnoreCase("xiaomi");
        if (!manufacturerXiaomi) {
            return false;
        }
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // All MIUI access is reflective, so a missing class, field or method throws into
                // the empty catch and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // For a static field, getInt ignores its object argument.
                darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (light) {
                    // Per the inline notes, passing the flag as both arguments turns on black
                    // status-bar text, and passing 0 with the flag clears it.
                    method.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    method.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                // Reached only if every reflective step succeeded.
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only annotated pages stop the detector here; a detector started through
        // startRotateDetect on another page is not stopped by this method.
        if (supportsRotate) {
            stopRotateDetect();
        }
    }

    public void postInitScreenRotate(RotateConfig rotateDetector) {

    }

    /**
     * Not gated by supportsRotate, and rotateDetector is assigned in onCreate, so this must not be
     * called before onCreate.
     */
    public void startRotateDetect() {
        rotateDetector.start(BaseActivity.this);
    }

    public void stopRotateDetect() {
        rotateDetector.stop(BaseActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code or request code is ignored, and install runs only when the update
        // manager reports it is initialised.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE:
                    if (AppUpdateManager.getUpdateManager().isInited()) {
                        AppUpdateManager.getUpdateManager().install();
                    }
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // If the default back handling throws, the error is logged and the activity finishes
            // instead of crashing.
            super.onBackPressed();
        } catch (Exception e) {
            LogUtils.e(TAG, "handle back error: " + e);
            finish();
        }
    }

    /**
     * 获取当前页面UT页面名称
     *
     * @return null，代表不支持UT页面埋点
     */
    public String getUTPageName() {
        return null;
    }


    /**
     * Shared across all activities; the subscriber below sets it back to false after each
     * delivered response, whether or not the user was kicked off.
     */
    private static AtomicBoolean kickOffChecking = new AtomicBoolean(false);

    @CallSuper
    public void onLaunchedFromBackground() {
        // Marked @CallSuper so subclasses that override this keep the kick-off check when the app
        // returns from the background.
        checkKickedOffWithoutAssert(this, true);
    }

    public static void checkKickedOffWithoutAssert(Activity activity, boolean kickOffByBackground) {
        // The request runs on Schedulers.io and sends only the device id; the result is handled on
        // the main thread.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap();
            String deviceId = ApiRequestUtils.getDeviceId();
            params.put("deviceId", deviceId);
            LogUtils.i(TAG, "deviceId " + deviceId);
            return ApiRequestProxy.<UserHasBeenKickOffVO>acquireVO(new UserHasBeenKickOffApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userHasBeenKickOffVO -> {
            // Logout happens only when the VO is non-null, both success flags are set and the
            // result is true; the top activity is only logged, and the activity passed in is what
            // logout receives.
            if (userHasBeenKickOffVO != null && userHasBeenKickOffVO.isMtopSuccess() && userHasBeenKickOffVO.isBizSuccess()) {
                Activity act = ActivityStack.getInstance().getTopActivity();
                LogUtils.e(TAG, "userHasBeenKickOff result = " + userHasBeenKickOffVO.getResult() + " activity = " + act);
                if (userHasBeenKickOffVO.getResult()) {
                    // The application is marked as having received the kick-off before logout
                    // starts.
                    RBApplication.getInstance().setReceiveKickOff(true);
                    UserManager.getInstance().logout(activity, kickOffByBackground);
                }
            }
            kickOffChecking.set(false);
        });
    }

    public void showOfficialLabelDialog(String userId, String userName, final String userAuthInfo) {
        // 为空时使用当前登录用户的信息
        if (TextUtils.isEmpty(userName)) {
            userName = UserManager.getInstance().getUserName();
        }

        if (TextUtils.isEmpty(userId)) {
            userId = UserManager.getInstance().getUid();
        }
        // A final copy is needed because userId is reassigned above and so cannot be captured by
        // the listener lambda.
        final String finalUserId = userId;
        // A single 20 dp size is used for both the bouquet icon and the emoji in the slogan.
        int size = DisplayUtils.dp2px(20.0f);
        new OfficialLabelDialog.Builder(BaseActivity.this)
                .setUserName(buildOfficialLabelText(userName, size))
                .setSlogan(EmotionManager.getInstance().getEmotionString(getString(R.string.official_label_slogan), size, size).text)
                .setConfirmClickListener(v -> {
                    //调用后台接口添加到标签
                    showLabelToHomePage(finalUserId, userAuthInfo);
                })
                .build().show();
    }

    private CharSequence buildOfficialLabelText(String name, int size) {
        Bitmap bitmap = EmotionManager.resizeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bouquet), size);
        String text = getString(R.string.official_label_hi, name);
        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        // The string resource must contain "[bouquet]". The span replaces exactly those 9
        // characters, so a placeholder at index 3 gives the range 3 to 12.
        int start = text.indexOf("[bouquet]");
        int end = start + "[bouquet]".length();
        sp.setSpan(new CenteredImageSpan(BaseActivity.this, bitmap),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public void showLabelToHomePage(String userId, String authInfo) {
        // Only the auth info and isShow=true are sent; userId is used just to open that user's
        // home page on success.
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("content", authInfo);
            params.put("isShow", "true");
            return ApiRequestProxy.<UserShowLabelVO>acquireVO(new UserShowLabelApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(userShowLabelVO -> {
            // Any null result or failed flag, from transport or from business logic, shows the
            // same network-error toast.
            if (userShowLabelVO != null && userShowLabelVO.isMtopSuccess() && userShowLabelVO.isBizSuccess()) {
                RBActivityLauncherUtils.enterUserHomeActivity(this, userId);
            } else {
                ToastUtils.show(getApplicationContext(), R.string.no_network_error, Toast.LENGTH_SHORT);
            }
        });
    }
}
