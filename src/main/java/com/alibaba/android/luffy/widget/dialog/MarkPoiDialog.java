/*
 * Shows a bottom sheet that locates the device once and checks whether the user stands within 200
 * meters of a target point of interest. The caller sets the target through setPostPoiBean.
 * onCreateView binds the views and, half a second later, calls retryLocation. That method checks
 * the location service and the permission before it requests a fix. A one-shot location callback
 * turns the result into a state. onLocalRefreshStateChanged then does one of three things: it
 * hands a camera launch to a permission aspect, it shows a too-far panel with navigation, or it
 * shows a failure panel with retry. Dismissing the dialog stops locating and unregisters the
 * static callback.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.alibaba.com.aspectj.PermissionAspect;
import android.alibaba.com.aspectj.annotation.Tagged;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.amap.api.location.AMapLocation;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.MapNavigationUtil;
import com.alibaba.android.map.MapUtils;
import com.alibaba.android.geography.biz.aoifeed.placeholder.CheckinPoiEvent;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.amap.api.maps.AMapUtils;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

public class MarkPoiDialog extends BaseDialog {

    private static final String TAG = "MarkPoiDialog";
    /**
     * Values for onLocalRefreshStateChanged. STATE_SUCCESS is only a passing check: it resolves to
     * a camera launch or to STATE_TOO_FAR.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_TOO_FAR = 2;
    private static final int STATE_FAILED = 3;
    /**
     * Holds the callback passed by the latest requestLocation, so the dialog's dismiss, which has
     * no builder reference, can unregister it. It is static, so it is shared by every dialog and
     * overwritten by each request.
     */
    private static LocationCallback2 sLocationCallback;
    /**
     * Largest straight-line distance, in meters, that counts as on site. The comparison is
     * inclusive, so exactly 200 passes.
     */
    private static final int RANGE_METERS = 200;

    public MarkPoiDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setFullScreenDialog();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public int getHeight() {
        return DisplayUtils.dp2px(200f);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void dismiss() {
        // Every dismissal stops locating. This includes the dismissals made before launching the
        // camera and before showing the navigation chooser.
        super.dismiss();
        AMapManager.getInstance().stopLocation();
        AMapManager.getInstance().removeRequestLocationCallback(sLocationCallback);
    }

    public static class Builder extends BaseDialog.Builder {

        /**
         * Stays null until onCreateView runs. While it is null, onLocalRefreshStateChanged does
         * not skip its work.
         */
        private MarkPoiDialog dialog;
        private View locationLayout;
        private View locationFailedLayout;
        private TextView tipsText;
        private TextView retryText;
        private TextView navigateText;
        /**
         * The target to compare against. setPostPoiBean must run before the dialog is shown,
         * because the distance check and navigation read it.
         */
        private AoiBean poiAoi;
        /**
         * Built on the first showLocationSettingDialog call and reused afterwards.
         */
        private MessageDialog pendingDialog;
        /**
         * Lets the callback handle only the first delivery after each request. requestLocation
         * sets it back to false.
         */
        private AtomicBoolean callbackFired = new AtomicBoolean(false);
        /**
         * The device position from the latest successful result. The navigate button does nothing
         * while it is null.
         */
        private AoiBean locatedAoi;
        /**
         * Stored by setPostPoiBean and passed negated to the camera launch.
         */
        private boolean hidden;

        /**
         * Maps one location result to a state. A success counts as success, and so does a dropped
         * fix (ERROR_LOCATING) while the manager still holds a valid AOI id. A permission error or
         * any other error fails. A dropped fix without a valid id stays loading. Example:
         * errorCode ERROR_LOCATING with an invalid id gives STATE_LOADING, so the loading panel
         * remains.
         */
        private LocationCallback2 locationCallback = (success, errorCode, s, latLng) -> {
            LogUtils.w(TAG, "request location called back: success ? " + success + ", error code=" + errorCode + " msg = " + s);
            // getAndSet returns the previous value. The first delivery sees false and goes on;
            // later ones return until the next request resets the flag.
            if (callbackFired.getAndSet(true)) {
                return;
            }
            boolean isDropped = AMapManager.ERROR_LOCATING == errorCode;
            int result = STATE_LOADING;
            if (success || (isDropped && AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID()))) {
                locatedAoi = AMapManager.getInstance().getLocatedAoi();
                result = STATE_SUCCESS;
            } else {
                if (errorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                    result = STATE_FAILED;
                } else {
                    result = isDropped ? STATE_LOADING : STATE_FAILED;
                }

            }
            onLocalRefreshStateChanged(result);
            // Locating stops after the first handled result, whatever the state.
            AMapManager.getInstance().stopLocation();
        };

        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new MarkPoiDialog(context, R.style.RBDialog);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_mark_poi_layout;
        }

        @Override
        public MarkPoiDialog build() {
            return (MarkPoiDialog) super.build();
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            // The cast holds because newInstance creates a MarkPoiDialog.
            this.dialog = (MarkPoiDialog) dialog;
            locationLayout = contentView.findViewById(R.id.mark_poi_location_layout);
            locationFailedLayout = contentView.findViewById(R.id.mark_poi_location_failed_layout);
            tipsText = contentView.findViewById(R.id.tv_location_tips);
            retryText = contentView.findViewById(R.id.tv_location_retry);
            retryText.setActivated(true);
            retryText.setOnClickListener(v -> {
                retryLocation();
            });
            navigateText = contentView.findViewById(R.id.tv_location_navigate);
            navigateText.setActivated(false);
            navigateText.setOnClickListener(view -> {
                // Navigation is offered only after the device has been located at least once.
                if (locatedAoi == null) {
                    return;
                }

                // For a target in China, this dismisses the sheet and then opens the map-app
                // chooser. Anywhere else, only a toast is shown.
                if (AMapManager.isInChina(poiAoi.getCountry())) {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    showNavigationDialog();
                } else {
                    ToastUtils.show(RBApplication.getInstance(), R.string.navigate_unsupport_tips, Toast.LENGTH_SHORT);
                }
            });
            // The first attempt runs 500 ms after the view is created, not at once.
            contentView.postDelayed(() -> {
                retryLocation();
            }, 500);
        }

        /**
         * The order matters. If the location service is off, the settings prompt is shown and
         * nothing else happens. Otherwise the loading panel appears and the permission is checked.
         * A fix is requested only when the permission is held or granted, and a denial ends in
         * STATE_FAILED.
         */
        private void retryLocation() {
            if (!AMapManager.isLocationServiceEnabled()) {
                showLocationSettingDialog();
            } else {
                onLocalRefreshStateChanged(STATE_LOADING);
                if (!AMapManager.hasLocationPermission()) {
                    AMapManager.requestLocationPermission(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            requestLocation();
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            if (!AMapManager.shouldShowRationaleDialog()) {
                                Activity activity = ActivityStack.getInstance().getTopActivity();
                                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                    return;
                                }
                                // 权限拒绝过，显示设置定位权限的弹窗
                                AMapManager.showLocationSettingsDialog(activity, R.string.feed_location_request_tips);
                            }

                            // The failure panel is shown after a denial whether or not the
                            // settings prompt appeared.
                            onLocalRefreshStateChanged(STATE_FAILED);
                        }
                    });
                } else {
                    requestLocation();
                }
            }
        }

        private void requestLocation() {
            LogUtils.i(TAG, "refreshLocation...");
            // The flag is reset before the request so the new result is handled even though an
            // earlier one already fired.
            callbackFired.set(false);
            AMapManager.getInstance().refreshLocation(locationCallback);
            // Recorded after the request, so dismiss unregisters the callback of the current
            // request.
            sLocationCallback = locationCallback;
        }

        /**
         * Returns early when the dialog exists but is no longer showing, so results that arrive
         * after dismissal change nothing. STATE_SUCCESS ends in a camera hand-off or a recursive
         * call with STATE_TOO_FAR. The other states only switch panels and texts.
         */
        public void onLocalRefreshStateChanged(int refreshState) {
            LogUtils.e(TAG, "refreshState: " + refreshState);
            if (dialog != null && !dialog.isShowing()) {
                return;
            }
            switch (refreshState) {
                case STATE_SUCCESS:
                    // A success without a located position changes nothing, so whatever panel was
                    // showing stays.
                    if (locatedAoi == null) {
                        return;
                    }
                    // Each point is passed to MapUtils.doubleToLatlng as a two-element array,
                    // longitude first, then latitude. The distance is in meters.
                    float lineDistance = AMapUtils.calculateLineDistance(MapUtils.doubleToLatlng(new double[]{poiAoi.getLongitude(), poiAoi.getLatitude()}),
                            MapUtils.doubleToLatlng(new double[]{locatedAoi.getLongitude(), locatedAoi.getLatitude()}));
                    LogUtils.e(TAG, "lineDistance: " + lineDistance);
                    // Example: 150 m passes and leads to the camera; 250 m re-enters this method
                    // with STATE_TOO_FAR.
                    if (Float.compare(lineDistance, RANGE_METERS) <= 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The launch needs a live top activity. If it is missing, finishing or
                        // destroyed, the dialog is already dismissed but no tracking, launch or
                        // event happens.
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }
                        AnalyticsTracker.onUTPageClick("Page_Poi", "spot_checkin");
                        // Hands the target to CameraActivity before the launch call.
                        CameraActivity.setAoiAndPoiInfo(poiAoi);
                        enterCameraActivity(activity);
                        // The check-in event is posted right after the launch is handed to the
                        // permission aspect.
                        CheckinPoiEvent checkinPoiEvent = new CheckinPoiEvent();
                        EventBus.getDefault().post(checkinPoiEvent);
                    } else {
                        onLocalRefreshStateChanged(STATE_TOO_FAR);
                    }
                    break;
                case STATE_LOADING:
                    // Loading shows the progress layout and hides the failure layout.
                    locationLayout.setVisibility(View.VISIBLE);
                    locationFailedLayout.setVisibility(View.GONE);
                    break;
                case STATE_TOO_FAR:
                    locationLayout.setVisibility(View.GONE);
                    locationFailedLayout.setVisibility(View.VISIBLE);
                    // The too-far and failure states share one layout. Only the tip text and the
                    // navigate button's visibility differ.
                    navigateText.setVisibility(View.VISIBLE);
                    tipsText.setText(R.string.mark_location_too_far);
                    break;
                case STATE_FAILED:
                    locationLayout.setVisibility(View.GONE);
                    locationFailedLayout.setVisibility(View.VISIBLE);
                    navigateText.setVisibility(View.GONE);
                    tipsText.setText(R.string.mark_location_failed);
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds a chooser with one option for each map app that is installed, checked by package
         * name. hasNavigateApp records whether any option was added; with none, a toast appears
         * instead of the chooser. Each option navigates to the target, and a false return from the
         * navigation helper shows a not-installed toast.
         */
        private void showNavigationDialog() {
            if (poiAoi == null) {
                return;
            }
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            boolean hasNavigateApp = false;
            MultiOptionsDialog.Builder builder = new MultiOptionsDialog.Builder(activity);
            builder.setTitle(R.string.navigate_request_title)
                    .setCancelView(R.string.cancel);
            if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.autonavi.minimap")) {
                hasNavigateApp = true;
                builder.addOption(new MultiOptionsDialog.Option(activity.getString(R.string.gaode_map),
                        v -> {
                            if (!MapNavigationUtil.navigateWithGaoDe(activity, poiAoi.getLatitude(), poiAoi.getLongitude(), poiAoi.getPoiName())) {
                                ToastUtils.show(activity, R.string.map_not_installed, Toast.LENGTH_SHORT);
                            }
                        }));
            }
            if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.baidu.BaiduMap")) {
                hasNavigateApp = true;
                builder.addOption(new MultiOptionsDialog.Option(activity.getString(R.string.baidu_map),
                        v -> {
                            if (!MapNavigationUtil.navigateWithBaiduMap(activity, poiAoi.getLatitude(), poiAoi.getLongitude(), poiAoi.getPoiName())) {
                                ToastUtils.show(activity, R.string.map_not_installed, Toast.LENGTH_SHORT);
                            }
                        }));
            }
            if (SystemUtils.isAppInstalled(RBApplication.getInstance(), "com.google.android.apps.maps")) {
                hasNavigateApp = true;
                builder.addOption(new MultiOptionsDialog.Option(activity.getString(R.string.google_map),
                        v -> {
                            // This option passes only coordinates, without the place name.
                            if (!MapNavigationUtil.navigateWithGoogle(activity, poiAoi.getLatitude(), poiAoi.getLongitude())) {
                                ToastUtils.show(activity, R.string.map_not_installed, Toast.LENGTH_SHORT);
                            }
                        }));
            }
            if (hasNavigateApp) {
                builder.build().show();
            } else {
                ToastUtils.show(activity, R.string.no_map_app_tips, Toast.LENGTH_SHORT);
            }
        }

        /**
         * The prompt is built once, tied to the activity that was on top at the first call. It is
         * shown only if it is not already showing, so repeated retries never open a second copy.
         */
        private void showLocationSettingDialog() {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (pendingDialog == null) {
                pendingDialog = new CommonAlertDialog.Builder(activity)
                        .setMessage(R.string.location_setting_message)
                        .setPositiveButton(R.string.button_start_now, view -> {
                            SettingActivity.toLocationSetting(activity);
                        })
                        .setNegativeButton(R.string.ignore, null)
                        .build();
            }
            if (!pendingDialog.isShowing()) {
                pendingDialog.show();
            }
        }

        /**
         * Replaces any earlier target. loc must hold at least two values; only loc[0] and loc[1]
         * are boxed into the bean's location. The country decides later whether navigation is
         * offered.
         */
        public MarkPoiDialog.Builder setPostPoiBean(String aoiId, String aoiName,
                                                    String poiId, String poiName, double[] loc,
                                                    String city, String country, boolean hidden) {
            this.hidden = hidden;
            poiAoi = new AoiBean();
            poiAoi.setAoiId(aoiId);
            poiAoi.setAoiName(aoiName);
            poiAoi.setPoiId(poiId);
            poiAoi.setPoiName(poiName);
            poiAoi.setCity(city);
            poiAoi.setCountry(country);
            Double[] locs = {loc[0], loc[1]};
            poiAoi.setLoc(locs);
            return this;
        }

        /**
         * The actual camera launch. It is static and takes the builder as an argument so the
         * closure can call it; the join point is accepted but not used here.
         */
        static final void enterCameraActivityBody(Builder builder, Activity activity, JoinPoint joinPoint) {
            RBActivityLauncherUtils.enterCameraActivity(
                    activity,
                    2,
                    9,
                    !builder.hidden);
        }

        /**
         * Does not launch directly. It builds a join point for this call and reads the Tagged
         * annotation's permission list by reflection, caching it after the first call. It then
         * passes both, with a closure holding this builder and the activity, to
         * PermissionAspect.checkPermission. The closure's run calls enterCameraActivityBody.
         */
        @Tagged({"android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"})
        private void enterCameraActivity(final Activity activity) {
            try {
                JoinPoint joinPoint = Factory.makeJP(sEnterCameraJoinPoint, this, this, activity);
                Annotation aspectAnnotation = sCameraPermissionAnnotation;
                // The reflective lookup runs only while the static cache is empty.
                if (aspectAnnotation == null) {
                    aspectAnnotation = Builder.class.
                            getDeclaredMethod("enterCameraActivity", Activity.class).
                            getAnnotation(Tagged.class);
                    sCameraPermissionAnnotation = aspectAnnotation;
                }
                PermissionAspect.aspectOf().checkPermission(new EnterCameraClosure(new Object[]{this, activity, joinPoint}).linkClosureAndJoinPoint(69648), (Tagged) aspectAnnotation);
            } catch (Throwable throwable) {
                // Any throwable, checked ones included, propagates unchanged.
                throw rethrow(throwable);
            }
        }

        // Rethrows any throwable, checked or not, without wrapping it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The method never returns. Its return type only lets callers write throw rethrow(t)
            // so the compiler sees that branch end.
            throw (T) thrown;
        }

        /**
         * Filled on first use by enterCameraActivity.
         */
        private static Annotation sCameraPermissionAnnotation;
        /**
         * Set once by the static initializer, before any builder can call enterCameraActivity.
         */
        private static JoinPoint.StaticPart sEnterCameraJoinPoint;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            // The signature strings name the enterCameraActivity method, its declaring class, its
            // parameter type and name, and its void return. They must be kept in step if that
            // method is renamed or its parameters change.
            Factory factory = new Factory("MarkPoiDialog.java", Builder.class);
            sEnterCameraJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2", "enterCameraActivity", "com.alibaba.android.luffy.widget.dialog.MarkPoiDialog$Builder", "android.app.Activity",
                            "activity", "", "void"), 272);
        }
    }
}
