/*
 * Picks a camera preview size from a device's supported sizes and gates camera work behind the
 * camera permission. Each size picker keeps the sizes whose width-to-height ratio lies within a
 * fixed tolerance of a target ratio. It then ranks them by one of three rules: height nearest a
 * given width, a small, medium or large rank by area, or area nearest a requested pixel count. The
 * permission helper runs the given task at once when camera access is already granted, and
 * otherwise asks for it through AndPermission and runs the task only if it is granted.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtil {

    /**
     * A size matches when its width over height lies within 0.1 of the target ratio. For example,
     * a target of 16/9 ≈ 1.778 accepts 1280x720 (1.778) but rejects 640x480 (1.333).
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    /**
     * These values are the sizeFactor choices for the five-argument overload; each picks a
     * position in the ratio-matched list sorted by area.
     */
    public static final int MEDIUM = 1; // 分辨率的小，中，大分类
    public static final int SMALL = 0;
    public static final int LARGE = 2;

    private static final int REQUEST_CODE_PERMISSION = 32;

    /**
     * For rotations of 90 or 270 the ratio is height over width, so the surface is compared as
     * width over height of the camera sizes.
     */
    public static Camera.Size getOptimalPreviewSize(int displayRotation, int cameraWidth, int cameraHeight, List<Camera.Size> previewSizes) {
        Camera.Size targetSize = null;
        double previewRatio = 1.0;
        if (displayRotation == 90 || displayRotation == 270) {
            previewRatio = cameraHeight / (double) cameraWidth;
        } else {
            previewRatio = cameraWidth / (double) cameraHeight;
        }

        double minDiff = Double.MAX_VALUE;
        for (Camera.Size previewSize : previewSizes) {
            // Among sizes whose ratio matches, this keeps the one whose height is nearest
            // cameraWidth, and the strict comparison keeps the earlier size on a tie. With
            // rotation 90 and 1080x1920, the ratio is 1.778 and 1920x1080 wins with a difference
            // of 0.
            if (Math.abs(previewSize.width / (double) previewSize.height - previewRatio) <= ASPECT_TOLERANCE
                    && Math.abs(previewSize.height - cameraWidth) < minDiff) {
                targetSize = previewSize;
                minDiff = Math.abs(previewSize.height - cameraWidth);
            }
        }
        // If no size matches the ratio, the ratio is ignored and only height closeness counts, so
        // null comes back only for an empty list.
        if (targetSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size previewSize : previewSizes) {
                if (Math.abs(previewSize.height - cameraWidth) < minDiff) {
                    targetSize = previewSize;
                    minDiff = Math.abs(previewSize.height - cameraWidth);
                }
            }
        }
        return targetSize;
    }

    /**
     * @param sizeFactor      3种分辨率支持大，中，小
     */
    public static Camera.Size getOptimalPreviewSize(int displayRotation, int mTextureWidth, int mTextureHeight, int sizeFactor, List<Camera.Size> previewSizes) {
        Camera.Size targetSize = null;
        double previewRatio = 1.0;
        if (displayRotation == 90 || displayRotation == 270) {
            previewRatio = mTextureHeight / (double) mTextureWidth;
        } else {
            previewRatio = mTextureWidth / (double) mTextureHeight;
        }

        double minDiff = Double.MAX_VALUE;
        //1.按比例筛选
        List<Camera.Size> baseSizes = new ArrayList<>();
        for (Camera.Size previewSize : previewSizes) {
            if (Math.abs(previewSize.width / (double) previewSize.height - previewRatio) <= ASPECT_TOLERANCE) {
                baseSizes.add(previewSize);
            }
        }
        //2.按大小从小到大排序
        Collections.sort(baseSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                // Sorts in ascending order of pixel area, and equal areas compare as 0.
                return o1.width * o1.height > o2.width * o2.height ? 1 : o1.width * o1.height < o2.width * o2.height ? -1 : 0;
            }
        });

        //3.根据分辨率大小选择最合适的分辨率SMALL, MEDIUM, LARGE
        if (baseSizes != null && baseSizes.size() > 0) {
            int size = baseSizes.size();
            // With four matched sizes, SMALL takes index 0, MEDIUM takes index 2 (the upper
            // middle, because 4/2 is 2) and LARGE takes index 3. Any other factor, or an empty
            // list, leaves targetSize null.
            switch (sizeFactor) {
                case SMALL:
                    targetSize = baseSizes.get(0);
                    break;
                case MEDIUM:
                    targetSize = baseSizes.get(size / 2);
                    break;
                case LARGE:
                    targetSize = baseSizes.get(size - 1);
                    break;
            }
        }
        // The fallback is the same as in the first overload: the size whose height is nearest the
        // texture width, regardless of ratio.
        if (targetSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size previewSize : previewSizes) {
                if (Math.abs(previewSize.height - mTextureWidth) < minDiff) {
                    targetSize = previewSize;
                    minDiff = Math.abs(previewSize.height - mTextureWidth);
                }
            }
        }
        return targetSize;
    }

    /**
     * The ratio is used as given, with no rotation swap. If no size matches it, this returns null
     * because there is no fallback. With ratio 1.333 and a size of 300000, 640x480 (307200, a
     * difference of 7200) beats 800x600 (480000).
     */
    public static Camera.Size getOptimalPreviewSize(double ratio, int size, List<Camera.Size> sizes) {

        Camera.Size optimalPreviewSize = null;
        double previewRatio = ratio;

        int minDiff = Integer.MAX_VALUE;
        List<Camera.Size> optimalSizes = new ArrayList<>();
        for (Camera.Size optimalSize : sizes) {
            if (Math.abs(optimalSize.width / (double) optimalSize.height - previewRatio) <= ASPECT_TOLERANCE) {
                optimalSizes.add(optimalSize);
            }
        }

        if (optimalSizes != null && optimalSizes.size() > 0) {
            for (Camera.Size previewSize : optimalSizes) {
                if (Math.abs(previewSize.height * previewSize.width - size) < minDiff) {
                    optimalPreviewSize = previewSize;
                    minDiff = Math.abs(previewSize.height * previewSize.width - size);
                }
            }
        }

        return optimalPreviewSize;
    }


    /**
     * 检查相机权限
     */
    public static void ensureCameraPermissionThenExecute(final Runnable runnable, final Activity context) {
        // When the permission is already held, the runnable runs at once on the calling thread;
        // otherwise AndPermission requests it with request code 32.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            AndPermission.with(context)
                    .requestCode(REQUEST_CODE_PERMISSION)
                    .permission(Permission.CAMERA)
                    .callback(new PermissionListener() {
                        @Override
                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                            // Denials marked as permanent open the app-settings dialog, and any
                            // other denial only shows a long toast, so the runnable never runs on
                            // failure.
                            if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                                AndPermission.defaultSettingDialog(context, REQUEST_CODE_PERMISSION).show();
                            } else {
                                Toast.makeText(context, R.string.permission_title_permission_failed, Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // Shows the library's rationale dialog, which the user confirms or
                            // cancels before the request continues.
                            AndPermission.rationaleDialog(context, rationale).show();
                        }
                    })
                    .start();
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

}
