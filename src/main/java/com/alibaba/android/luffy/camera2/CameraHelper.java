/*
 * Drives a Camera1 device onto a SurfaceTexture. startPreview opens the camera by index, fixes the
 * display orientation at 90 degrees and picks preview and picture sizes. It also enables
 * continuous video focus when supported, attaches the texture and starts frames flowing to the
 * stored preview callback. Every public method is synchronized on the helper, so calls from
 * different threads are serialized around the shared camera, sizes and flags. switchCamera
 * releases the current device, reopens the other index on the same texture, and then notifies a
 * one-shot CameraSwitchListener. setPreviewRatio and setCameraPreviewCallback only take effect for
 * a session if called before startPreview.
 */
package com.alibaba.android.luffy.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraHelper {

    private Camera camera;

    private int cameraPosition;

    private Context context;
    /**
     * Tracks whether a device stopPreview is still owed; releaseCamera and stopPreview call it
     * only while this is true.
     */
    private boolean previewing = true;

    private SurfaceTexture surfaceTexture;

    /**
     * Set only when a supported size is chosen. It keeps the previous session's value otherwise,
     * and is null before the first successful choice.
     */
    private Camera.Size previewSize = null;
    private Camera.Size pictureSize = null;

    /**
     * android设备界面分辨率的高宽比
     */
    private double previewRatio;

    private Camera.CameraInfo cameraInfo;

    private Camera.PreviewCallback previewCallback;

    enum ReleaseState {
        IDLE,
        RELEASING
    }

    /**
     * RELEASING only while releaseCamera runs; in that state startPreview and setAutoFocus do not
     * touch the device.
     */
    private ReleaseState releaseState = ReleaseState.IDLE;


    public CameraHelper(Context context) {
        this.context = context;
    }

    private CameraOpenListener cameraListener;
    /**
     * Set by switchCamera and cleared after its single switchSuccess call in startPreview.
     */
    private CameraSwitchListener switchListener;

    /**
     * Returns the first supported picture size that either equals the given preview size or has a
     * height/width equal to the preview's width/height. For example, 480x640 matches a 640x480
     * preview, since both ratios are 4/3. It returns null when the camera is closed, when nothing
     * matches, or when the device lists only one picture size.
     */
    private synchronized Camera.Size findPictureSize(Camera.Size previewSize) {
        if (camera == null) {
            return null;
        }
        Camera.Parameters mParam = camera.getParameters();

        List<Camera.Size> supportedSizes = mParam.getSupportedPictureSizes();
        Camera.Size targetSize = null;
        if (supportedSizes.size() > 1) {
            for (Camera.Size size : supportedSizes) {
                if ((size.width == previewSize.width && size.height == previewSize.height) ||
                        previewSize.width * 1.0f / previewSize.height == size.height * 1.0f / size.width) {
                    targetSize = size;
                    break;
                }
            }
        }
        return targetSize;
    }

    /**
     * Returns null when the camera is closed, when the requested size already equals pictureSize,
     * or when no supported preview size has the same width/height ratio. Among matches the largest
     * area wins, and ties go to the later one: if 640x480 and 1280x960 both match a 4:3 request,
     * 1280x960 is returned.
     */
    private synchronized Camera.Size findPreviewSize(int pictureHeight, int pictureWidth, Camera.Size pictureSize) {
        if (camera == null) {
            return null;
        }
        if (pictureHeight == pictureSize.height && pictureWidth == pictureSize.width) {
            return null;
        }
        List<Camera.Size> optionSize = new ArrayList<Camera.Size>();
        Camera.Parameters mParam = camera.getParameters();
        List<Camera.Size> supportedSizes = mParam.getSupportedPreviewSizes();
        if (supportedSizes.size() > 1) {
            for (Camera.Size size : supportedSizes) {
                if ((size.width == pictureWidth && size.height == pictureHeight) ||
                        size.width * 1.0f / size.height == pictureWidth * 1.0f / pictureHeight) {
                    optionSize.add(size);
                }
            }
        }

        if (optionSize.size() == 0) {
            return null;
        }
        Camera.Size targetSize = optionSize.get(0);
        int area = targetSize.width * targetSize.height;
        for (Camera.Size size : optionSize) {
            int sizeArea = size.width * size.height;
            if (sizeArea >= area) {
                targetSize = size;
                area = sizeArea;
            }
        }
        return targetSize;
    }

    public synchronized void addCallbackBuffer(byte[] array) {
        if (camera != null) {
            camera.addCallbackBuffer(array);
        }
    }

    public synchronized int getCameraPosition() {
        return cameraPosition;
    }

    public synchronized int getOrientation() {
        if (cameraInfo == null) {
            return 0;
        }
        return cameraInfo.orientation;
    }

    public synchronized Camera.Size getPictureSize() {
        return pictureSize;
    }

    public synchronized Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * 获取从Camera采集的原始数据旋转到 surface view 方向所需要的角度。
     * 这里涉及到相机的安装方向，传感器方向，surface view的方向等几个因素。
     */
    public synchronized int getRotate() {
        // Subtracts the display rotation from the sensor orientation and wraps the result into
        // 0..359. A sensor at 90 gives 0 on a display at ROTATION_90 and 90 at ROTATION_0; a
        // sensor at 270 on ROTATION_90 gives 180. The context must be an Activity and a camera
        // must have been opened, because cameraInfo is read without a check.
        int angle;
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                angle = 0;
                break;
        }

        return (cameraInfo.orientation - angle + 360) % 360;
    }

    public synchronized boolean isFrontCamera() {
        if (cameraInfo == null) {
            return false;
        }
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The preview callback is detached before stopping, so no frame arrives for a device that is
     * being released. cameraPosition, cameraInfo, the sizes and the texture are kept, and
     * switchCamera relies on them to pick the other index and reuse the texture.
     */
    public synchronized void releaseCamera() {
        if (camera != null) {
            releaseState = ReleaseState.RELEASING;
            camera.setPreviewCallback(null);
            if (previewing) {
                previewing = false;
                camera.stopPreview();
            }
            if (camera != null) {
                camera.release();
            }
            camera = null;
            releaseState = ReleaseState.IDLE;
        }
    }

    /**
     * Switches to FOCUS_MODE_AUTO only when supported, cancelling any running focus first, then
     * triggers one autofocus pass whose result is ignored. If setParameters fails, the error is
     * printed and the pass still runs.
     */
    public synchronized void setAutoFocus() {
        if (camera != null && releaseState == ReleaseState.IDLE) {
            Camera.Parameters param = camera.getParameters();
            if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.cancelAutoFocus();
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            try {
                camera.setParameters(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        }
    }

    public synchronized void setCameraListener(CameraOpenListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public synchronized void setCameraPreviewCallback(Camera.PreviewCallback cb) {
        previewCallback = cb;
    }

    public synchronized void setPreviewRatio(double ratio) {
        previewRatio = ratio;
    }

    public synchronized void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Steps the zoom index up by one and clamps it at getMaxZoom. Devices without zoom support are
     * left untouched, and any exception is printed.
     */
    public synchronized void setZoomIn() {
        try {
            if (camera == null) {
                return;
            }
            Camera.Parameters mParam = camera.getParameters();
            if (mParam.isZoomSupported()) {
                int mMaxZoom = mParam.getMaxZoom();
                int step = 1;
                int newZoom = mParam.getZoom() + step;
                if (newZoom <= mMaxZoom) {
                    mParam.setZoom(newZoom);
                } else {
                    newZoom = mMaxZoom;
                    mParam.setZoom(newZoom);
                }
                camera.setParameters(mParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Steps down by one; at zoom 0 it returns without writing parameters.
     */
    public synchronized void setZoomOut() {
        try {
            if (camera == null) {
                return;
            }
            Camera.Parameters mParam = camera.getParameters();
            if (mParam.isZoomSupported()) {
                int step = 1;
                int newZoom = mParam.getZoom() - step;
                if (newZoom < 0) {
                    return;
                } else {
                    mParam.setZoom(newZoom);
                }
                camera.setParameters(mParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void startPreview(int cameraIndex, SurfaceTexture surface, boolean isSaveCameraPosition) {
        LogUtils.e("CameraHelper", "camera = " + camera + " surface = " + surface + " releaseState = " + releaseState);
        // Does nothing if a camera is already open, no texture is given, or a release is in
        // progress, so a caller must release first in order to reopen.
        if (camera != null || surface == null || releaseState == ReleaseState.RELEASING) {
            return;
        }
        surfaceTexture = surface;
        try {
            camera = Camera.open(cameraIndex);
            Camera.Parameters param = camera.getParameters();
            camera.setParameters(param);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.e("CameraHelper", "e = " + e.toString());
            if (camera != null) {
                camera.release();
                camera = null;
            }
            if (cameraListener != null) {
                cameraListener.openCameraSuccess(false);
            }
            return;
        }

        LogUtils.e("CameraHelper", "camera = " + camera);
        if (camera == null) {
            if (cameraListener != null) {
                cameraListener.openCameraSuccess(false);
            }
            return;
        }

        cameraPosition = cameraIndex;
        // The index is saved in the application only when asked; switchCamera always asks.
        if (isSaveCameraPosition) {
            RBApplication application = RBApplication.getInstance();
            application.setCameraPosition(cameraIndex);
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        cameraInfo = info;
        if (camera != null) {
            try {
                // Fixed at 90 degrees; a failure is printed and setup continues.
                camera.setDisplayOrientation(90);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        LogUtils.e("CameraHelper", "getParameters");
        Camera.Parameters param = camera.getParameters();
        //获取camera 采集分辨率，注意高宽。
        Camera.Size cameraSize = param.getPreviewSize();
        List<Camera.Size> sizes = param.getSupportedPreviewSizes();
        // Chooses from the supported sizes using the ratio from setPreviewRatio and a 640*480
        // pixel area. previewRatio is 0 unless it was set first.
        Camera.Size optimalSize =  CameraUtils.getOptimalPreviewSize(previewRatio, 640 * 480, sizes);

        if (optimalSize != null) {
            previewSize = optimalSize;
            param.setPreviewSize(optimalSize.width, optimalSize.height);
            LogUtils.e("CameraHelper", " camera size width = " + optimalSize.width + " height = " + optimalSize.height);
        }

        //获得和camera采集的宽高比例相吻合的图片宽高值。
        Camera.Size pictureSize = findPictureSize(cameraSize);
        // The picture size is matched against cameraSize, which is the device's default preview
        // size read before optimalSize was applied, not against optimalSize.
        if (pictureSize != null) {
            this.pictureSize = pictureSize;
            param.setPictureSize(pictureSize.width, pictureSize.height);
        }

        //得到和屏幕相吻合的camera的采集宽高值，并设置为相机的预览分辨率。
        if (optimalSize != null) {
            //相机的连续对焦
            if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // Parameters, including the picture size, are written to the device only when an
            // optimal preview size was found; otherwise the device keeps its defaults.
            camera.setParameters(param);
        }

        try {
            // A failure to attach the texture is printed and preview still starts.
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }

        camera.startPreview();
        // The stored callback is attached after the start, so setCameraPreviewCallback must come
        // before this call to receive frames in this session.
        camera.setPreviewCallback(previewCallback);
        previewing = true;

        // Fires the pending switch notification once and drops it, so a later plain startPreview
        // does not repeat it.
        if (switchListener != null) {
            switchListener.switchSuccess();
            switchListener = null;
        }
    }

    /**
     * Unlike releaseCamera, this keeps the camera open; because of the previewing flag, repeated
     * calls do nothing.
     */
    public synchronized void stopPreview() {
        if (previewing) {
            previewing = false;
            if (camera != null) {
                camera.stopPreview();
            }
        }
    }

    /**
     * Uses the facing constants as camera indices. Position 1 reopens index 0 and any other
     * position reopens index 1, on the texture from the last start, and the new index is saved.
     */
    public synchronized void switchCamera(CameraSwitchListener switchListener) {
        if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            this.switchListener = switchListener;
            releaseCamera();
            startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, surfaceTexture, true);
        } else {
            this.switchListener = switchListener;
            releaseCamera();
            startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, surfaceTexture, true);
        }
    }

}
