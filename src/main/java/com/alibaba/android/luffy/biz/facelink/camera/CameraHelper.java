/*
 * Wraps one android.hardware.Camera behind the object lock. startPreview opens a camera by id,
 * picks preview and picture sizes, binds the stored SurfaceTexture and starts frames flowing to
 * the preview callback. releaseCamera tears the camera down, and switchCamera chains the two to
 * flip facing and then fire a one-shot CameraSwitchListener. The ratio and the preview callback
 * are read only when startPreview runs. Focus, zoom and buffer calls act on the open camera and do
 * nothing when none is open.
 */
package com.alibaba.android.luffy.biz.facelink.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理相机的辅助类
 * 1.开启/关闭对应的相机
 * 2.设置预览参数/启动预览
 * 3.切换摄像头
 * 4.设置点击聚焦
 * 5.缩放调节显示比例
 *
 */

public class CameraHelper {

    /**
     * Non-null only from a successful Camera.open in startPreview until releaseCamera nulls it.
     */
    private Camera camera;
    /**
     * Surface the preview is drawn to; switchCamera reopens onto this same surface.
     */
    private SurfaceTexture surfaceTexture;
    private CameraOpenListener mCameraListener;
    private CameraSwitchListener mSwitchListener;
    private Context mContext;
    /**
     * Read only when startPreview attaches it, so a change reaches the camera at the next open.
     */
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Lets stopPreview and releaseCamera stop the preview at most once; startPreview sets it back
     * to true.
     */
    private boolean previewRunning = true;
    /**
     * Assigned only when startPreview finds a size, so a failed pick keeps the last value.
     */
    private Camera.Size mPreviewSize = null;
    private Camera.Size mPictureSize = null;
    private STATE releaseState = STATE.IDLE;
    /**
     * Id last opened, which switchCamera compares with CAMERA_FACING_FRONT to pick the other
     * camera.
     */
    private int cameraPosition;
    /**
     * Target ratio for CameraUtil.getOptimalPreviewSize; 0.0 until setPreviewRatio is called.
     */
    private double mRatio;
    /**
     * Set by each successful open and kept after releaseCamera, so the getters report the last
     * camera.
     */
    private Camera.CameraInfo mCameraInfo;

    /**
     * getRotate casts this context to Activity, so pass an Activity if that method will be used.
     */
    public CameraHelper(Context context) {
        mContext = context;
    }

    public synchronized void setSurfaceTexture(SurfaceTexture surface) {
        // startPreview replaces this with its own argument before binding.
        surfaceTexture = surface;
    }

    public synchronized void setCameraListener(CameraOpenListener listener) {
        // This class only calls it with false, when opening fails.
        mCameraListener = listener;
    }

    public synchronized void setPreviewRatio(double ratio){
        mRatio = ratio;
    }

    public synchronized Camera.Size getPreviewSize() {
        return mPreviewSize;
    }

    public synchronized Camera.Size getPictureSize() {
        return mPictureSize;
    }

    /**
     * 设置预览的回调
     * @param previewCallback
     */
    public synchronized void setCameraPreviewCallback(Camera.PreviewCallback previewCallback){
        mPreviewCallback = previewCallback;
    }


    /**
     * Does nothing unless no camera is open, the surface is non-null and no release is running.
     * Otherwise it opens the camera, records its id (also app-wide when rememberPosition is true),
     * fixes display orientation at 90 degrees, sizes the preview and picture, binds the surface,
     * starts the preview and then attaches the callback.
     */
    public void startPreview(int cameraPosition, final SurfaceTexture surfaceTexture, boolean rememberPosition) {
        synchronized (this) {
            LogUtils.e("CameraHelper","camera = " + camera + " surface = " + surfaceTexture + " releaseState = " + releaseState);
            if (camera == null && surfaceTexture != null && releaseState != STATE.RELEASING) {
                this.surfaceTexture = surfaceTexture;
                try {
                    // Writing back unchanged parameters inside the try means an exception from
                    // either call is caught below.
                    camera = Camera.open(cameraPosition);
                    Camera.Parameters parameters = camera.getParameters();
                    camera.setParameters(parameters);

                } catch (RuntimeException e) {
                    e.printStackTrace();
                    LogUtils.e("CameraHelper","e = " + e.toString() );
                    // Release a camera that opened but then failed setParameters, so it is not
                    // left held.
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    if(mCameraListener != null){
                        mCameraListener.openCameraSuccess(false);
                    }
                    return;
                }
                LogUtils.e("CameraHelper","camera = " + camera);
                if(camera == null){
                    if(mCameraListener != null){
                        mCameraListener.openCameraSuccess(false);
                    }
                    return;
                }
                this.cameraPosition = cameraPosition;
                if(rememberPosition){
                    RBApplication.getInstance().setCameraPosition(cameraPosition);
                }
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraPosition,cameraInfo);
                mCameraInfo = cameraInfo;

                try {
                    // An orientation failure is only logged; the preview still starts.
                    if (camera != null) {
                        camera.setDisplayOrientation(90);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                LogUtils.e("CameraHelper","getParameters");
                Camera.Parameters parameters = camera.getParameters();
                // Preview size before any change, used below as the reference for the picture
                // size.
                Camera.Size originSize = parameters.getPreviewSize();
                List<Camera.Size> previewList = parameters.getSupportedPreviewSizes();
                // Passes mRatio, the pixel count 640*480 = 307200 and the supported sizes; a null
                // result leaves the camera's current preview size.
                Camera.Size size = CameraUtil.getOptimalPreviewSize(mRatio,640*480,previewList);
                if (size != null) {
                    mPreviewSize = size;
                    parameters.setPreviewSize(size.width, size.height);
                    LogUtils.e("CameraHelper"," camera size width = " + size.width + " height = " + size.height);
                }
                // The picture size follows the original preview size or its ratio, not the size
                // chosen above.
                Camera.Size picsize = setPictureSize(originSize);
                if (picsize != null) {
                    mPictureSize = picsize;
                    parameters.setPictureSize(picsize.width, picsize.height);
                }

                // Parameters are written only when a preview size was found, so a picture size
                // picked alone is not applied.
                if (size != null) {
                    List<String> focusModes = parameters.getSupportedFocusModes();
                    // Same string as Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO; without it the
                    // camera keeps its current focus mode.
                    if (focusModes.contains("continuous-video")) {
                        parameters.setFocusMode("continuous-video");
                    }
                    camera.setParameters(parameters);
                }
                try {
                    camera.setPreviewTexture(this.surfaceTexture);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
                camera.startPreview();
                // Attached after the preview starts; a null callback means no frames are
                // delivered.
                camera.setPreviewCallback(mPreviewCallback);

                previewRunning = true;
                // One-shot: fires on the first successful open after switchCamera and is then
                // cleared; a failed open leaves it pending.
                if (mSwitchListener != null) {
                    mSwitchListener.switchSuccess();
                    mSwitchListener = null;
                }
            }
        }
    }

    /**
     * 加入队列
     * @param byteArray
     */
    public synchronized void addCallbackBuffer(byte[] byteArray){
        if(camera != null){
            camera.addCallbackBuffer(byteArray);
        }
    }

    /**
     * 设置最适合的拍摄尺寸
     *
     * @param prevSize
     * @return
     */
    private android.hardware.Camera.Size setPictureSize(Camera.Size prevSize) {
        // Walks the supported picture sizes in order and returns the first that equals prevSize or
        // has the same float width/height ratio; e.g. 1280x720 matches 1920x1080 since both give
        // 1.7777778. Returns null with no camera, a list of one entry or fewer, or no match.
        synchronized (this) {
            if (camera != null) {
                List<Camera.Size> pictureList = camera.getParameters().getSupportedPictureSizes();
                Camera.Size size = null;
                if (pictureList.size() > 1) {
                    Iterator<Camera.Size> itos = pictureList.iterator();
                    while (itos.hasNext()) {
                        Camera.Size cur = itos.next();
                        // The loop stops at the first hit, so list order decides, not size.
                        if (cur.width == prevSize.width && cur.height == prevSize.height) {
                            size = cur;
                            break;
                        }
                        boolean flag = ((float) prevSize.width * 1f) / prevSize.height == (float) cur.width * 1f / cur.height;   //相同比例
                        if (flag) {
                            size = cur;
                            break;
                        }
                    }
                }

                return size;
            }
            return null;
        }
    }

    /**
     * 选择与给定宽高同比例的最大预览尺寸
     *
     * @param height
     * @param width
     * @param prevSize
     * @return
     */
    private android.hardware.Camera.Size setPreviewSize(int height, int width, Camera.Size prevSize) {
        synchronized (this) {
            if (camera != null) {
                if (width == prevSize.width && height == prevSize.height) {
                    return null;
                }

                List<Camera.Size> previewList = new ArrayList<>();
                List<Camera.Size> pictureList = camera.getParameters().getSupportedPreviewSizes();

                if (pictureList.size() > 1) {
                    Iterator<android.hardware.Camera.Size> itos = pictureList.iterator();
                    while (itos.hasNext()) {
                        android.hardware.Camera.Size cur = itos.next();
                        if (cur.width == width && cur.height == height) {
                            previewList.add(cur);
                            continue;
                        }
                        boolean flag = ((float) width * 1f) / height == (float) cur.width * 1f / cur.height;   //相同比例
                        if (flag) {
                            previewList.add(cur);
                        }
                    }
                }
                if (previewList.size() != 0) {
                    Camera.Size mPreviewSize = previewList.get(0);
                    int value = mPreviewSize.width * mPreviewSize.height;

                    for (Camera.Size size : previewList) {
                        int s = size.width * size.height;
                        if (s >= value) {
                            value = s;
                            mPreviewSize = size;
                        }
                    }
                    return mPreviewSize;
                }


            }
            return null;
        }
    }

    /**
     * Detaches the callback before stopping so no frame arrives during teardown, stops the preview
     * only if still marked running, then releases and nulls the camera. With no camera open it
     * does nothing, so a second call has no effect.
     */
    public void releaseCamera() {
        synchronized (this) {
            if (camera != null) {
                releaseState = STATE.RELEASING;
                camera.setPreviewCallback(null);
                if (previewRunning) {
                    previewRunning = false;
                    camera.stopPreview();
                }
                if (camera != null) {
                    camera.release();
                }
                camera = null;
                releaseState = STATE.IDLE;
            }
        }
    }

    /**
     * Stops frames but keeps the camera open; since startPreview returns early while a camera is
     * held, restarting needs releaseCamera first.
     */
    public synchronized void stopPreview() {
        if (previewRunning) {
            previewRunning = false;
            if (camera != null) {
                camera.stopPreview();
            }
        }
    }


    /**
     * Any id other than CAMERA_FACING_FRONT counts as back, so the next open uses the front
     * camera. The re-entrant lock is held across release and reopen, so no other call runs in
     * between.
     */
    public void switchCamera(CameraSwitchListener cameraSwitchListener) {
        synchronized (this) {
            if (cameraPosition == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mSwitchListener = cameraSwitchListener;
                releaseCamera();
                startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, surfaceTexture, true);
            } else {
                mSwitchListener = cameraSwitchListener;
                releaseCamera();
                startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, surfaceTexture, true);
            }
        }
    }

    /**
     * 聚焦模式
     */
    public void setAutoFocus() {
        // Switches to FOCUS_MODE_AUTO when supported, cancelling any focus in progress, then
        // starts one autoFocus whose result is ignored. Without auto mode the unchanged parameters
        // are still written and autoFocus still runs.
        synchronized (this) {
            if (camera != null && releaseState == STATE.IDLE) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {  // 自动对焦模式
                    camera.cancelAutoFocus();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                try {
                    camera.setParameters(parameters);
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
    }

    /**
     * 放大一级
     */
    public void setZoomIn() {
        // Raises zoom one step, capped at getMaxZoom: at 29 with max 30 it becomes 30, and at 30
        // the same 30 is written again. Exceptions are only logged.
        synchronized (this) {
            try {
                if (camera == null) {
                    return;
                }
                Camera.Parameters mParameters = camera.getParameters();
                if (!mParameters.isZoomSupported()) {
                    return;
                }
                int maxZoom = mParameters.getMaxZoom();
                // Step size added to the current zoom, not a lower bound.
                int minZoom = 1;

                int now_index = mParameters.getZoom();
                now_index += minZoom;
                if (now_index > maxZoom) {
                    now_index = maxZoom;
                }

                mParameters.setZoom(now_index);
                camera.setParameters(mParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 缩小一级
     */
    public void setZoomOut() {
        // Lowers zoom one step; at 0 the result -1 fails the check and nothing is written, so 0 is
        // the floor.
        synchronized (this) {
            try {
                if (camera == null) {
                    return;
                }
                Camera.Parameters mParameters = camera.getParameters();
                if (!mParameters.isZoomSupported()) {
                    return;
                }

                int minZoom = 1;
                int now_index = mParameters.getZoom();
                now_index -= minZoom;
                if (now_index < 0) {
                    //  not support
                } else {
                    mParameters.setZoom(now_index);
                    camera.setParameters(mParameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized int getCameraPosition() {
        return cameraPosition;
    }

    public synchronized int getOrientation() {
        // Sensor orientation in degrees of the last opened camera, or 0 before any open.
        return mCameraInfo == null ? 0 :mCameraInfo.orientation;
    }

    /**
     * False before any camera has opened; after release it still reports the last one.
     */
    public boolean isFrontCamera() {
        synchronized (this) {
            if (mCameraInfo != null){
                return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return false;
    }

    /**
     * 预览需要旋转的角度
     */
    public int getRotate() {
        synchronized (this) {
            // Needs mContext to be an Activity, and a camera to have opened so that mCameraInfo is
            // set.
            int rotation = ((Activity)mContext).getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            // Adding 360 keeps the sum non-negative before the modulo: sensor 90 at ROTATION_270
            // gives (90 - 270 + 360) % 360 = 180.
            int result = (mCameraInfo.orientation - degrees + 360) % 360;
            return result;
        }
    }



    /**
     * startPreview and setAutoFocus check RELEASING to skip work during releaseCamera.
     */
    enum STATE {
        IDLE,
        RELEASING,
    }
}
