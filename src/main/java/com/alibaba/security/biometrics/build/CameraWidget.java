/*
 * Sizes a camera preview surface and relays its events. initWidget must run first, since it finds
 * the camera frame and surface view that the other methods use. setSurfaceViewListener stores the
 * caller's listener and installs a wrapper on the view. The wrapper logs each callback and
 * forwards it while the stored listener is non-null. When the camera is ready, the wrapper first
 * resizes the view to the preview's aspect ratio, and destroyWidget clears the listener and
 * detaches the wrapper.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.security.biometrics.face.auth.camera.CameraManager;
import com.alibaba.security.biometrics.face.auth.view.CameraSurfaceView;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 命令控制CameraSurfaceView
 *
 */
public class CameraWidget extends ScaledLayoutHelper {

    private static final String TAG = "CameraWidget";

    /** 相机界面展示布局 */
    private FrameLayout cameraLayout;

    /** 相机界面 */
    private CameraSurfaceView cameraSurfaceView;

    /** 相机视图监听器 */
    private CameraSurfaceView.SurfaceViewListener surfaceViewListener;

    public CameraWidget(final FaceLivenessLayout faceLivenessLayout, final WindowManager manager) {
        super(faceLivenessLayout, manager);
    }

    /**
     * 调整表面视图（针对机型 2013022 定制化）
     */
    private void adjustCameraLayout(final int cameraImageWidth, final int cameraImageHeight) {
        // A zero or negative size would make the divisions below throw or give nonsense, so the
        // view keeps its current layout.
        if (cameraImageHeight <= 0 || cameraImageWidth <= 0) {
            return;
        }
        final int cameraWidth;
        final int cameraHeight;
        // Treat the preview as portrait whatever the sensor orientation: the shorter side becomes
        // the width, so 640x480 and 480x640 both give width 480, height 640.
        if (cameraImageWidth < cameraImageHeight) {
            cameraWidth = cameraImageWidth;
            cameraHeight = cameraImageHeight;
        } else {
            cameraWidth = cameraImageHeight;
            cameraHeight = cameraImageWidth;
        }

        final Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        final FrameLayout.LayoutParams cameraSurfaceViewParam =
                (FrameLayout.LayoutParams) cameraSurfaceView.getLayoutParams();
        // Only on this device model is gravity cleared and the view centered with explicit margins
        // below; elsewhere gravity is left as configured.
        if (Build.MODEL.equals("2013022")) {
            cameraSurfaceViewParam.gravity = Gravity.NO_GRAVITY;
        }
        // Compares aspect ratios by cross-multiplying in ints. If the screen is relatively wider
        // than the preview, the view fills the width and its height may overflow the screen;
        // otherwise it fills the height and its width may overflow. Either way the view covers the
        // whole screen. Example: screen 1080x1920 with preview 480x640 gives 691200 versus 921600,
        // so the else branch sets width 1920*480/640 = 1440 and height 1920.
        if (screenWidth * cameraHeight > screenHeight * cameraWidth) {
            int cameraViewHeight = (screenWidth * cameraHeight) / cameraWidth;
            cameraSurfaceViewParam.width = screenWidth;
            if (Build.MODEL.equals("2013022")) {
                cameraSurfaceViewParam.topMargin =
                        cameraSurfaceViewParam.bottomMargin = (screenHeight - cameraViewHeight) / 2;
            }
            cameraSurfaceViewParam.height = cameraViewHeight;
        } else {
            int cameraViewWidth = (screenHeight * cameraWidth) / cameraHeight;
            cameraSurfaceViewParam.height = screenHeight;
            if (Build.MODEL.equals("2013022")) {
                // For the 1080x1920 screen and 480x640 preview this gives (1080 - 1440) / 2 = -180
                // per side, centering the 1440-wide view on the screen.
                cameraSurfaceViewParam.leftMargin =
                        cameraSurfaceViewParam.rightMargin = (screenWidth - cameraViewWidth) / 2;
            }
            cameraSurfaceViewParam.width = cameraViewWidth;
        }
        LogUtil.d(
                "mCameraSurfaceView.setLayoutParams" + " W=" + screenWidth + ", H=" + screenHeight + ", "
                        + "cameraImageWidth= " + cameraWidth + ", cameraImageHeight=" + cameraHeight + "," + ""
                        + "cameraSurfaceViewParam" + ".width=" + cameraSurfaceViewParam.width + "," + "cameraSurfaceViewParam.height = "
                        + cameraSurfaceViewParam.height + "," + "cameraSurfaceViewParam.leftMargin = "
                        + cameraSurfaceViewParam.leftMargin + ",cameraSurfaceViewParam" + ".topMargin = "
                        + cameraSurfaceViewParam.topMargin + "," + "cameraSurfaceViewParam.gravity = "
                        + cameraSurfaceViewParam.gravity);
        cameraSurfaceView.setLayoutParams(cameraSurfaceViewParam);
    }

    /**
     * Looks up both views by id in the inherited layout; it must be called before any other
     * method, since showWidget uses cameraLayout unchecked and the rest do nothing while
     * cameraSurfaceView is null.
     */
    public void initWidget() {
        LogUtil.debug(TAG, "[initWidget] start ...");
        // 相机界面布局
        cameraLayout = ViewFinder.findView(layout, R.id.abfl_widget_camera, FrameLayout.class);
        // 相机界面视图
        cameraSurfaceView = ViewFinder.findView(layout, R.id.abfl_widget_camera_surface, CameraSurfaceView.class);
        LogUtil.debug(TAG, "[initWidget] ... end");
    }

    public void setPosition(Point position, int radius) {
    }

    public void showWidget() {
        LogUtil.debug(TAG, "[showWidget] start ...");
        cameraLayout.setVisibility(View.VISIBLE);
        LogUtil.debug(TAG, "[showWidget] ... end");
    }

    public void hideWidget() {
    }

    /**
     * Clearing the field turns any wrapper callback still arriving into a no-op, and removing the
     * wrapper from the view stops further ones; setSurfaceViewListener can attach a new one
     * afterwards.
     */
    public void destroyWidget() {
        LogUtil.debug(TAG, "[destroyWidget] start ...");
        if (surfaceViewListener != null) {
            surfaceViewListener = null;
        }
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setSurfaceViewListener(null);
        }
        LogUtil.debug(TAG, "[destroyWidget] ... end");
    }

    /**
     * 开启相机
     */
    public void startCamera(final boolean canPreview) {
        LogUtil.debug(TAG, "[startCamera] start ...");
        if (cameraSurfaceView != null) {
            cameraSurfaceView.startCamera(canPreview);
        }
        LogUtil.debug(TAG, "[startCamera] ... end");
    }

    /**
     * 设置表面视图监听器
     */
    public void setSurfaceViewListener(final CameraSurfaceView.SurfaceViewListener listener) {
        LogUtil.debug(TAG, "[setCameraSurfaceViewListener] start ...");
        // A null listener or a missing view changes nothing, so the previous listener stays
        // stored; destroyWidget is the way to clear it.
        if (cameraSurfaceView != null && listener != null) {
            // The caller's listener is attached directly and then replaced by the wrapper just
            // below, so only the wrapper remains on the view.
            cameraSurfaceView.setSurfaceViewListener(listener);
            surfaceViewListener = listener;
            // The wrapper reads the surfaceViewListener field on each callback rather than
            // capturing the argument, so a later call here or destroyWidget redirects or silences
            // it.
            cameraSurfaceView.setSurfaceViewListener(new CameraSurfaceView.SurfaceViewListener() {

                @Override
                public void onSurfaceCreated() {
                    LogUtil.debug(TAG, "... run surfaceCreated");
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onSurfaceCreated();
                    }
                }

                @Override
                public void onError(final int errorCode) {
                    LogUtil.debug(TAG, "... run onPreviewFrame" + " errorCode: " + errorCode);
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onError(errorCode);
                    }
                }

                @Override
                public void onPreviewSizeChanged(final int width, final int height) {
                    LogUtil.debug(TAG, "... run surfaceChanged");
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onPreviewSizeChanged(width, height);
                    }
                }

                @Override
                public void onPreviewFrame(final byte[] data, final Camera camera) {
                    LogUtil.debug(TAG, "... run onPreviewFrame");
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onPreviewFrame(data, camera);
                    }
                }

                @Override
                public void onSurfaceDestroyed() {
                    LogUtil.debug(TAG, "... run surfaceDestroyed");
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onSurfaceDestroyed();
                    }
                }

                @Override
                public void onCameraReady() {
                    LogUtil.debug(TAG, "... run onStartPreviewed");
                    // Resizes before forwarding so the caller's onCameraReady sees the view
                    // already sized to the preview; the dimensions come from the CameraManager
                    // singleton, and non-positive ones leave the layout unchanged.
                    adjustCameraLayout(CameraManager.getInstance().getPreviewWidth(),
                            CameraManager.getInstance().getPreviewHeight());
                    if (surfaceViewListener != null) {
                        surfaceViewListener.onCameraReady();
                    }
                }
            });
        }
        LogUtil.debug(TAG, "[setCameraSurfaceViewListener] ... end");
    }

    /**
     * 相机缩放比例
     */
    public void scaleCamera(final float zoom) {
        LogUtil.debug(TAG, "[scaleCamera] start ... --scale: " + zoom);
        if (cameraSurfaceView != null) {
            cameraSurfaceView.scaleCamera(zoom);
        }
        LogUtil.debug(TAG, "[scaleCamera] ... end");
    }
}
