/*
 * Opens an Android Camera, configures it and starts an NV21 preview shown in a CameraPreviewView.
 * The camera, its facing, the orientation and the sizes are kept in shared package-visible fields.
 * setPreviewView stores the requested sizes and registers a SurfaceHolderCallback on the view's
 * surface. The static helpers openCamera, startPreview and autoFocus work on an instance passed as
 * util; openCamera must come before the other two, since startPreview does nothing without a
 * camera and both read cameraInfo. Frames go to a CameraPreviewCallback and open failures go to
 * the OnCameraListener.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.util.List;

/**
 * 相机相关工具类
 */
public final class CameraUtil {

    /**
     * 是否使用的持续聚焦
     */
    boolean continuousFocus = false;
    /**
     * 相机显示是角度
     */
    int displayOrientation = -1;
    /**
     * 上次聚焦的时间
     */
    long lastFocusTime = 0;
    /**
     * 相机实例
     */
    Camera camera = null;
    /**
     * Facing and sensor orientation recorded at open time; releaseCamera leaves it set, so facing
     * queries still answer after release.
     */
    Camera.CameraInfo cameraInfo = null;
    /**
     * 相机事件监听机
     */
    OnCameraListener cameraListener = null;
    /**
     * 相机显示预览尺寸
     */
    Size previewSize = null;
    Size pictureSize = null;

    /**
     * 打开指定朝向的相机，找不到或打开失败时退回到0号相机
     */
    static void openCamera(final CameraUtil util, final SurfaceHolder holder, final boolean preferredCameraFront) {
        util.releaseCamera();
        final Camera.CameraInfo info = new Camera.CameraInfo();
        final int facing = preferredCameraFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Tries each camera with the requested facing in index order. If opening one throws, the
        // scan moves on to the next match, and the first success ends the loop. The same info
        // object is refilled on each pass, so after a successful break it describes the opened
        // camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    util.camera = Camera.open(i);
                    util.cameraInfo = info;
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    if (util.camera != null) {
                        util.camera.release();
                        util.camera = null;
                    }
                }
            }
        }
        // Falls back to camera 0 when no camera with the requested facing could be opened.
        if (util.camera == null) {
            try {
                util.camera = Camera.open(0);
                util.cameraInfo = info;
            } catch (RuntimeException e) {
                e.printStackTrace();
                if (util.camera != null) {
                    util.camera.release();
                    util.camera = null;
                }
            }
        }
        // A failure to open and a failure to attach the holder both report
        // CameraError.OPEN_CAMERA, and only when a listener is set.
        if (util.camera == null) {
            if (util.cameraListener != null) {
                util.cameraListener.onError(CameraError.OPEN_CAMERA);
            }
        } else {
            try {
                // If binding the surface throws, the camera is released again, so no camera stays
                // open without a display.
                util.camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                util.releaseCamera();
                if (util.cameraListener != null) {
                    util.cameraListener.onError(CameraError.OPEN_CAMERA);
                }
            }
        }
    }

    /**
     * 配置相机参数并开始预览
     *
     * @param previewView   预览控件
     * @param referenceSize 未指定预览尺寸时用于匹配宽高比的尺寸
     * @param rotation      屏幕旋转方向
     */
    static void startPreview(final CameraUtil util, final CameraPreviewView previewView, final Size referenceSize, final int rotation) {
        // Every exception below is printed and swallowed, so a failure leaves the preview
        // unstarted without telling the listener.
        try {
            if (util.camera != null) {
                final Camera.Parameters parameters = util.camera.getParameters();
                // NV21
                parameters.setPreviewFormat(17);
                Size size = util.previewSize;
                final List<Camera.Size> supportedPreviewSizes = util.camera.getParameters().getSupportedPreviewSizes();
                // An empty list leaves size null, so setPreviewSize below throws and the catch
                // ends the call before the preview starts.
                if (supportedPreviewSizes == null || supportedPreviewSizes.isEmpty()) {
                    size = null;
                } else {
                    boolean matched = false;
                    if (size != null) {
                        // 优先使用与指定尺寸相同（或宽高互换）的支持尺寸
                        for (Camera.Size supportedSize : supportedPreviewSizes) {
                            if (supportedSize.width == size.getWidth() && supportedSize.height == size.getHeight()) {
                                matched = true;
                                break;
                            }
                            if (supportedSize.width == size.getHeight() && supportedSize.height == size.getWidth()) {
                                size = new Size(supportedSize.width, supportedSize.height);
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (!matched) {
                        // With no requested size and no reference size, the first size the camera
                        // lists is used.
                        if (size == null && referenceSize == null) {
                            size = new Size(supportedPreviewSizes.get(0).width, supportedPreviewSizes.get(0).height);
                        } else {
                            // 选择宽高比最接近的支持尺寸
                            final Size ratioSource = size != null ? size : referenceSize;
                            // The target ratio is the long side over the short side, while
                            // candidates use width over height. Example: a 1080x1920 reference
                            // gives 1.78, so 1280x720 (1.78) beats 640x480 (1.33). Ties keep the
                            // earlier entry because the comparison is strict.
                            final float targetRatio = ratioSource.getWidth() > ratioSource.getHeight()
                                    ? (float) ratioSource.getWidth() / ratioSource.getHeight()
                                    : (float) ratioSource.getHeight() / ratioSource.getWidth();
                            float minDiff = Float.MAX_VALUE;
                            for (Camera.Size supportedSize : supportedPreviewSizes) {
                                final float diff = Math.abs((float) supportedSize.width / supportedSize.height - targetRatio);
                                if (diff < minDiff) {
                                    size = new Size(supportedSize.width, supportedSize.height);
                                    minDiff = diff;
                                }
                            }
                        }
                    }
                }
                util.previewSize = size;
                parameters.setPreviewSize(util.previewSize.getWidth(), util.previewSize.getHeight());
                // Exposure is reset to 0 only when the compensation range is symmetric around
                // zero, for example -4 to 4.
                if (parameters.getMinExposureCompensation() < 0 && parameters.getMaxExposureCompensation() > 0
                        && Math.abs(parameters.getMinExposureCompensation()) == parameters.getMaxExposureCompensation()) {
                    parameters.setExposureCompensation(0);
                }
                // Focus mode is set only for a back camera; choosing a continuous mode sets
                // continuousFocus, which makes autoFocus skip manual focus requests.
                if (util.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                        parameters.setFocusMode("continuous-picture");
                        util.continuousFocus = true;
                    } else if (parameters.getSupportedFocusModes().contains("continuous-video")) {
                        parameters.setFocusMode("continuous-video");
                        util.continuousFocus = true;
                    } else if (parameters.getSupportedFocusModes().contains("auto")) {
                        parameters.setFocusMode("auto");
                    } else {
                        parameters.setFocusMode("fixed");
                    }
                }
                parameters.setSceneMode("auto");
                // 2 is Configuration.ORIENTATION_LANDSCAPE; any other screen orientation is
                // treated as portrait and also gets rotation 90.
                if (previewView.getScreenOrientation() != 2) {
                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90);
                } else {
                    parameters.set("orientation", "landscape");
                }
                int degrees;
                // rotation is a Surface.ROTATION_* value from 0 to 3, mapped here to degrees; any
                // other value counts as 0.
                switch (rotation) {
                    case 0:
                        degrees = 0;
                        break;
                    case 1:
                        degrees = 90;
                        break;
                    case 2:
                        degrees = 180;
                        break;
                    case 3:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                        break;
                }
                int orientation;
                // Front cameras are mirrored, so the sum is negated. Example: a front sensor at
                // 270 with rotation 0 gives (360 - 270) % 360 = 90. A back sensor at 90 with
                // rotation 1 gives (90 - 90 + 360) % 360 = 0.
                if (util.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    orientation = (360 - (degrees + util.cameraInfo.orientation) % 360) % 360;
                } else {
                    orientation = (util.cameraInfo.orientation - degrees + 360) % 360;
                }
                util.camera.setDisplayOrientation(orientation);
                util.displayOrientation = orientation;
                util.camera.setParameters(parameters);
                // The size is read back after setParameters, so previewSize and the view both use
                // the size the camera reports.
                final Camera.Size actualPreviewSize = util.camera.getParameters().getPreviewSize();
                if (actualPreviewSize != null) {
                    util.previewSize = new Size(actualPreviewSize.width, actualPreviewSize.height);
                }
                previewView.updatePreviewSize(util.previewSize.getWidth(), util.previewSize.getHeight());
                // The frame callback is registered before startPreview, so the first frames are
                // delivered.
                util.camera.setPreviewCallback(new CameraPreviewCallback(util));
                util.camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 后置相机未持续聚焦时，每隔至少一秒触发一次自动聚焦
     */
    static void autoFocus(final CameraUtil util) {
        // Requests focus only for a back camera without continuous focus, and at most once per
        // 1000 ms of elapsed realtime. lastFocusTime is stamped before the request is made.
        if (util.cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !util.continuousFocus
                && SystemClock.elapsedRealtime() - util.lastFocusTime >= 1000L) {
            util.lastFocusTime = SystemClock.elapsedRealtime();
            util.camera.autoFocus(new CameraAutoFocusCallback(util));
        }
    }

    /**
     * 获取相机的角度
     */
    public final int getCameraOrientation() {
        // Prefers the orientation set by startPreview, then the sensor orientation, then -1 when
        // no camera info exists.
        return displayOrientation >= 0 ? displayOrientation : (cameraInfo == null ? -1 : cameraInfo.orientation);
    }

    /**
     * 获取预览尺寸
     */
    public final Size getPreviewSize() {
        return previewSize;
    }

    /**
     * 当前是否是前置摄像头
     */
    public final boolean isUsingFrontCamera() {
        return cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 关闭并释放相机
     */
    public final void releaseCamera() {
        // Does nothing when no camera is open, so repeated calls are harmless. The preview
        // callback is cleared first so that frames stop before the device goes away, and camera is
        // set to null even if release throws.
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
        }
    }

    /**
     * 设置监听接口
     *
     * @param cameraListener 监听
     */
    public final void setOnCameraListener(final OnCameraListener cameraListener) {
        // Passing null detaches the listener; openCamera checks for null before reporting errors.
        this.cameraListener = cameraListener;
    }

    /**
     * 设置相机预览控件
     *
     * @param previewView 预览控件
     */
    public final void setPreviewView(final CameraPreviewView previewView, final boolean preferredCameraFront, final Size previewSize, final Size pictureSize, final int previewRotation) {
        // A null view is ignored entirely, leaving the sizes and focus state unchanged. Setting
        // lastFocusTime to -1 keeps the first autoFocus call from being held back. Each call adds
        // another callback to the holder and leaves earlier ones registered.
        if (previewView != null) {
            this.continuousFocus = false;
            this.lastFocusTime = -1;
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
            final SurfaceHolder.Callback callback = new SurfaceHolderCallback(this, preferredCameraFront, previewView, previewRotation);
            previewView.surfaceView.getHolder().addCallback(callback);
        }
    }

}
