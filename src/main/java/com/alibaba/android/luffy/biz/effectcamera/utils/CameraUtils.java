/*
 * Wraps camera, storage and microphone permission requests through AndPermission, and picks a
 * preview size from a list of supported sizes. The ensure and request helpers check the current
 * grant first. When the permission is already held, the ensure helpers run the Runnable at once;
 * otherwise a request starts, and its callbacks run the Runnable, open a settings dialog or show a
 * toast. Rationale prompts resume only while the activity is alive. The size pickers keep sizes
 * whose width/height ratio exactly equals the target, then pick by height or area; three of the
 * four fall back to the size whose height is nearest the requested width.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.aliyun.common.utils.Size;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraUtils {

    /**
     * Every permission request here uses this one request code.
     */
    private static final int    REQUEST_CODE_PERMISSION = 32;

    /**
     * Selectors for the aliyun size picker: first is the smallest kept size, center the middle and
     * last the largest. POSITION_END matches none of them, so that picker falls back to the
     * nearest height.
     */
    public static final int POSITION_FIRST = 0;
    public static final int POSITION_CENTER = 2;
    public static final int POSITION_LAST = 3;
    public static final int POSITION_END = 4;

    private static final double RATIO_TOLERANCE = 0.1;
    /**
     * 请求录音权限
     *
     * @param activity 当前activity
     */
    public static void doRequestMicroPhonePermission(Activity activity, PermissionListener callback, RationaleListener rationale) {

        // Starts a microphone request without checking the current grant; the rationale listener
        // is attached only when one is given.
        Request perm = AndPermission.with(activity)
                                .requestCode(REQUEST_CODE_PERMISSION)
                                .permission(Permission.MICROPHONE)
                                .callback(callback);
        if (rationale != null) {
            perm.rationale(rationale);
        }

        perm.start();
    }

    /**
     * On failure, a permanent denial opens a dialog that leads to settings, and the camera text
     * wins when camera is among the denied permissions; any other denial gets a toast.
     */
    private static void requestCameraAndStoragePermission(final Runnable runnable, final Activity activity) {
        AndPermission.with(activity)
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(Permission.STORAGE, Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(activity);
                            builder.setMessage( deniedPermissions.contains(Manifest.permission.CAMERA) ? R.string.camera_request_tips : R.string.storage_request_tips)
                                    .setPositiveButton(R.string.goto_setting, view -> SettingActivity.toPermissionSetting(activity))
                                    .setNegativeButton(R.string.ignore, null)
                                    .build()
                                    .show();

                        } else {
                            ToastUtils.show(activity, R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                        }
                    }
                }).rationale((int requestCode, final Rationale rationale) -> {
                    // The request resumes only while the activity is neither finishing nor
                    // destroyed; otherwise nothing resumes it.
                    if (activity.isFinishing()) {
                        return;
                    }

                    if (activity.isDestroyed()) {
                        return;
                    }

                    rationale.resume();
                }).start();
    }

    /**
     * Returns false when camera and write storage are already granted and the Runnable has already
     * run. Returns true when a request was started; the Runnable then runs later, and only on
     * success.
     */
    public static boolean ensureCameraAndStoragePermissionThenExecute(final Runnable runnable, final Activity activity) {
        //check camera permission
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        } else {
            requestCameraAndStoragePermission(runnable, activity);
            return true;
        }
    }

    public static void ensureMicroPhonePermissionThenExecute(final Runnable runnable, final Activity activity) {
        //check microphone permission
        if (activity != null && ContextCompat.checkSelfPermission(activity, Permission.MICROPHONE.toString()) != PackageManager.PERMISSION_GRANTED) {

            AndPermission.with(activity)
                    .requestCode(REQUEST_CODE_PERMISSION)
                    .permission(Permission.MICROPHONE)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // The Runnable runs after a denial too, so the caller carries on
                            // without the microphone.
                            ToastUtils.show(activity, R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }).start();

        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * 获取适合surfaceview size
     *
     * @param displayOrientation 显示的方向
     * @param width 预览区域的宽
     * @param height 预览区域的高
     * @param sizes 摄像头支持的size列表
     */
    public static Camera.Size getOptimalPreviewSize(int displayOrientation, int width, int height, List<Camera.Size> sizes) {
        // The target ratio is width/height, inverted when the display is rotated 90 or 270
        // degrees.
        double targetRatio = (double) width / height;
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = (double) height / width;
        }

        Camera.Size optimalSize = null;

        double minDiff = Double.MAX_VALUE;

        // Heights are measured against the requested width. With orientation 90 and 1080x1920,
        // both 1920x1080 and 1280x720 match the ratio; 1280x720 is skipped as shorter than 1080,
        // and 1920x1080 wins with difference 0.
        int targetHeight = width;

        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Ratios must be equal as doubles; near matches are dropped.
            if (Double.compare(ratio, targetRatio) != 0) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                if (size.height < width) {
                    continue;
                }
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // When no matching size is tall enough, the size with height closest to the width is taken
        // regardless of ratio, and ties keep the earlier one. An empty list gives null.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Sorts the kept sizes by area, smallest first, and returns the one at index. An index at or
     * past the end gives the smallest, and a negative index makes List.get throw. With nothing
     * kept, it falls back to the height nearest the width.
     */
    public static Camera.Size getOptimalPreviewSizeByIndex(int displayOrientation, int width, int height, int index, boolean onlyBiggerThanTarget, List<Camera.Size> sizes) {
        double targetRatio = (double) width / height;
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = (double) height / width;
        }

        Camera.Size optimalSize = null;

        int targetHeight = width;

        List<Camera.Size> filtered = new ArrayList<>();
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (onlyBiggerThanTarget){
                if (Double.compare(ratio, targetRatio) == 0 && size.height >= width) {
                    filtered.add(size);
                }
            } else {
                if (Double.compare(ratio, targetRatio) == 0) {
                    filtered.add(size);
                }
            }
        }

        Collections.sort(filtered, (o1, o2) -> {
            if(o1.width*o1.height > o2.width*o2.height){
                return 1;
            }else if(o1.width*o1.height < o2.width*o2.height){
                return -1;
            }else{
                return 0;
            }
        });

        if (filtered.size() > 0) {
            if (index >= filtered.size()) {
                optimalSize = filtered.get(0);
            } else {
                optimalSize = filtered.get(index);
            }
        }

        if (optimalSize == null) {
            // 可能没有size符合ratio
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 请求录音权限
     *
     * @param activity 当前activity
     * @param callback 回调
     */
    public static void requestMicroPhonePermission(Activity activity, PermissionResultCallback callback) {
        // Returns without calling the callback when the activity is destroyed or the microphone is
        // already granted.
        if (SystemUtils.isActivityDestroyed(activity)) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        doRequestMicroPhonePermission(activity, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                // The callback hears of the failure even if the activity has since been destroyed.
                // The toast shows only for a live activity and a denial that is not permanent.
                if (callback != null) {
                    callback.onFailed();
                }

                if (SystemUtils.isActivityDestroyed(activity)) {
                    return;
                }

                if (!AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                    ToastUtils.show(activity, R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                }
            }
        }, (int requestCode, final Rationale rationale) -> {
            if (SystemUtils.isActivityDestroyed(activity)) {
                return;
            }

            rationale.resume();
        });
    }

    /**
     * With removeSmallerThenTarget, a size must also have height at least the requested width and
     * width strictly below maxSize; otherwise maxSize plays no part.
     */
    public static com.aliyun.common.utils.Size getOptimalPreviewSize(int displayOrientation, int width, int height, int sizeSelectPosition, int maxSize, boolean removeSmallerThenTarget, List<com.aliyun.common.utils.Size> sizes) {
        double targetRatio = (double) width / height;
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = (double) height / width;
        }

        com.aliyun.common.utils.Size optimalSize = null;

        int targetHeight = width;

        List<com.aliyun.common.utils.Size> filtered = new ArrayList<>();
        // Try to find an size match aspect ratio and size
        for (com.aliyun.common.utils.Size size : sizes) {
            double ratio = (double) size.getWidth() / size.getHeight();
            if (removeSmallerThenTarget){
                if (Double.compare(ratio, targetRatio) == 0 && size.getHeight() >= width && size.getWidth() < maxSize) {
                    filtered.add(size);
                }
            } else {
                if (Double.compare(ratio, targetRatio) == 0 ) {
                    filtered.add(size);
                }
            }
        }

        Collections.sort(filtered, (o1, o2) -> {
            if(o1.getWidth()*o1.getHeight() > o2.getWidth()*o2.getHeight()){
                return 1;
            }else if(o1.getWidth()*o1.getHeight() < o2.getWidth()*o2.getHeight()){
                return -1;
            }else{
                return 0;
            }
        });

        if (filtered.size() > 0) {
            final int size = filtered.size();
            if (sizeSelectPosition == POSITION_FIRST) {
                optimalSize = filtered.get(0);

            } else if (sizeSelectPosition == POSITION_CENTER) {
                // Index size/2 picks the third of 5 sizes, and also the third of 4, which is the
                // upper middle.
                optimalSize = filtered.get(size / 2);

            } else if (sizeSelectPosition == POSITION_LAST) {
                optimalSize = filtered.get(size - 1);

            }
        }

        // Reached when nothing matched or when sizeSelectPosition is none of the three handled
        // values.
        if (optimalSize == null) {
            // 可能没有size符合ratio
            double minDiff = Double.MAX_VALUE;
            for (com.aliyun.common.utils.Size size : sizes) {
                if (Math.abs(size.getHeight() - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - targetHeight);
                }
            }
        }
        return optimalSize;
    }



    /**
     * Returns the exact-ratio size whose area is closest to targetAreas, or null when none has the
     * ratio. Against target 921600, 1920x1080 is off by 1152000 and 960x540 by 403200, so 960x540
     * is picked. Ties keep the first.
     */
    public static Camera.Size getOptimalPreviewSize(double targetRatio, int targetAreas, List<Camera.Size> sizes) {

        List<Camera.Size> filtered = new ArrayList<>();
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Double.compare(ratio, targetRatio) == 0) {
                filtered.add(size);
            }
        }
        if (filtered.size() > 0) {
            // 选择面积最接近目标面积的size
            Camera.Size optimalSize = null;
            int minDiff = Integer.MAX_VALUE;
            for (Camera.Size size : filtered) {
                int diff = Math.abs(size.width * size.height - targetAreas);
                if (diff < minDiff) {
                    optimalSize = size;
                    minDiff = diff;
                }
            }

            return optimalSize;
        }
        return null;
    }

    /**
     * Result hooks for requestMicroPhonePermission; neither is called when the activity is
     * destroyed or the permission is already held.
     */
    public interface PermissionResultCallback {

        void onSuccess();

        void onFailed();
    }

}
