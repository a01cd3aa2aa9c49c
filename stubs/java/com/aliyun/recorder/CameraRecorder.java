// Stand-in for the Aliyun short-video SDK's recorder: opens Android's camera
// (android.hardware.Camera) as the code asks, shows its preview on the display view, hands the
// preview frames to the frame callbacks and takes a still from the last preview frame. There is
// no GL renderer and no video encoder here: texture callbacks are never called, runnables for the
// GL thread run on the main thread, and video recording reports ERROR_NO_ENCODER through
// RecordCallback.onError.
package com.aliyun.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.aliyun.preview.callback.OnCameraDataCallBack;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.recorder.supply.AliyunIClipManager;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnAutoFocusCallBack;
import com.qu.preview.callback.OnCameraCtrlCallback;
import com.qu.preview.callback.OnChoosePictureSizeCallBack;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CameraRecorder implements AliyunIRecorder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> properties = new HashMap<>();
    private final Clips clips = new Clips();
    private SurfaceView displayView;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int previewWidth;
    private int previewHeight;
    private byte[] lastFrame;
    private int videoWidth;
    private int videoHeight;
    private String outputPath;
    private boolean mute;
    private float zoom;
    private float exposureRatio;
    private RecordCallback recordCallback;
    private OnFrameCallBack frameCallback;
    private OnTextureIdCallBack textureIdCallback;
    private OnCameraDataCallBack cameraDataCallback;
    private OnAutoFocusCallBack autoFocusCallback;
    private OnCameraCtrlCallback cameraCtrlCallback;
    private OnChoosePictureSizeCallBack choosePictureSizeCallback;

    CameraRecorder(Context context) {
    }

    @Override
    public void setDisplayView(SurfaceView view) {
        displayView = view;
    }

    @Override
    public void setMediaInfo(MediaInfo info) {
        videoWidth = info.getVideoWidth();
        videoHeight = info.getVideoHeight();
    }

    @Override
    public void setMediaInfo(com.aliyun.struct.recorder.MediaInfo info) {
        videoWidth = info.getVideoWidth();
        videoHeight = info.getVideoHeight();
    }

    @Override
    public void setCamera(CameraType type) {
        setFacing(type == CameraType.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void setCamera(com.aliyun.struct.recorder.CameraType type) {
        setFacing(type == com.aliyun.struct.recorder.CameraType.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private void setFacing(int newFacing) {
        if (facing == newFacing) return;
        facing = newFacing;
        if (camera != null) {
            stopPreview();
            startPreview();
        }
    }

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** @return the type value of the camera now in use */
    @Override
    public int switchCamera() {
        setFacing(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraType.FRONT : CameraType.BACK).getType();
    }

    @Override
    public int switchCamera(CameraType type) {
        setCamera(type);
        return type.getType();
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    @Override
    public int startPreview() {
        if (camera != null) return 0;
        int id = findCamera();
        try {
            if (id < 0) throw new IOException("no camera");
            camera = Camera.open(id);
            Camera.getCameraInfo(id, cameraInfo);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            if (frameCallback != null && parameters.getSupportedPreviewSizes() != null) {
                Camera.Size chosen = frameCallback.onChoosePreviewSize(parameters.getSupportedPreviewSizes(), size);
                if (chosen != null) {
                    parameters.setPreviewSize(chosen.width, chosen.height);
                    camera.setParameters(parameters);
                    size = chosen;
                }
            }
            previewWidth = size == null ? videoWidth : size.width;
            previewHeight = size == null ? videoHeight : size.height;
            if (displayView != null) camera.setPreviewDisplay(displayView.getHolder());
            camera.setPreviewCallback(this::onPreviewFrame);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            if (camera != null) camera.release();
            camera = null;
            if (frameCallback != null) frameCallback.openFailed();
            if (cameraDataCallback != null) cameraDataCallback.openFailed();
            if (cameraCtrlCallback != null) cameraCtrlCallback.onOpenFailed(e, 0, facing, id);
            if (recordCallback != null) recordCallback.onError(ERROR_CAMERA);
            return ERROR_CAMERA;
        }
        if (recordCallback != null) {
            recordCallback.onInitReady();
            recordCallback.onDrawReady();
        }
        if (cameraDataCallback != null) cameraDataCallback.onDrawReady();
        return 0;
    }

    private void onPreviewFrame(byte[] data, Camera cam) {
        lastFrame = data;
        if (data == null) return;
        if (frameCallback != null) frameCallback.onFrameBack(data, previewWidth, previewHeight, cameraInfo);
        if (cameraDataCallback != null) {
            AliyunImageInfo image = new AliyunImageInfo();
            image.setAliyunImageInfo(new AliyunImageInfo.AliyunPlane[]{
                    new AliyunImageInfo.AliyunPlane(data, previewWidth, previewHeight, previewWidth, 1)}, ImageFormat.NV21);
            AliyunCameraInfo info = new AliyunCameraInfo();
            info.setCameraInfo(cameraInfo.facing, cameraInfo.orientation, cameraInfo.canDisableShutterSound);
            cameraDataCallback.onCameraDataBack(image, info);
        }
    }

    @Override
    public void stopPreview() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        lastFrame = null;
    }

    @Override
    public void startPreviewAfterTakePicture() {
        if (camera != null) camera.startPreview();
    }

    @Override
    public FlashType setLight(FlashType type) {
        applyFlash(type == FlashType.ON ? Camera.Parameters.FLASH_MODE_ON
                : type == FlashType.TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : type == FlashType.AUTO ? Camera.Parameters.FLASH_MODE_AUTO : Camera.Parameters.FLASH_MODE_OFF);
        return type;
    }

    @Override
    public com.aliyun.struct.recorder.FlashType setLight(com.aliyun.struct.recorder.FlashType type) {
        setLight(FlashType.valueOf(type.name()));
        return type;
    }

    private void applyFlash(String mode) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** @param zoom 0 (wide) to 1 (the camera's largest zoom) */
    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.round(Math.max(0, Math.min(1, zoom)) * parameters.getMaxZoom()));
            camera.setParameters(parameters);
        }
    }

    /**
     * The x and y values are not used: this stub runs a plain autofocus over the camera's default
     * focus area, while the SDK focuses at the given point.
     */
    @Override
    public void setFocus(float x, float y) {
        if (camera == null) return;
        try {
            camera.autoFocus((success, cam) -> {
                if (autoFocusCallback != null) autoFocusCallback.onAutoFocus(success);
            });
        } catch (RuntimeException e) {
            if (autoFocusCallback != null) autoFocusCallback.onAutoFocus(false);
        }
    }

    @Override
    public void setFocus(Point point) {
        setFocus(point.x, point.y);
    }

    /**
     * The mode is ignored here and the camera keeps its own focus mode, while the SDK switches the
     * camera to the given focus mode.
     */
    @Override
    public void setFocusMode(int mode) {
    }

    @Override
    public void setExposureCompensationRatio(float ratio) {
        exposureRatio = ratio;
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        int min = parameters.getMinExposureCompensation(), max = parameters.getMaxExposureCompensation();
        if (max > min) {
            parameters.setExposureCompensation(Math.round(min + Math.max(0, Math.min(1, ratio)) * (max - min)));
            camera.setParameters(parameters);
        }
    }

    @Override
    public float getCurrentExposureCompensationRatio() {
        return exposureRatio;
    }

    @Override
    public void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    @Override
    public void setOnFrameCallback(OnFrameCallBack callback) {
        frameCallback = callback;
    }

    @Override
    public void setOnTextureIdCallback(OnTextureIdCallBack callback) {
        textureIdCallback = callback;
    }

    @Override
    public void setOnCameraDataCallBack(OnCameraDataCallBack callback) {
        cameraDataCallback = callback;
    }

    @Override
    public void setOnAutoFocusCallback(OnAutoFocusCallBack callback) {
        autoFocusCallback = callback;
    }

    @Override
    public void setOnCameraCtrlCallback(OnCameraCtrlCallback callback) {
        cameraCtrlCallback = callback;
    }

    @Override
    public void setOnChoosePictureSizeCallBack(OnChoosePictureSizeCallBack callback) {
        choosePictureSizeCallback = callback;
    }

    /**
     * The still is the last preview frame (NV21), turned into an ARGB Bitmap of the preview size
     * here in Java, and goes to onPictureBack. Before the first frame the camera takes a picture,
     * scaled to the preview size; it goes to onPictureBack and its JPEG bytes to onPictureDataBack.
     */
    @Override
    public void takePhoto(boolean needBitmap) {
        if (camera == null) {
            if (recordCallback != null) recordCallback.onError(ERROR_CAMERA);
            return;
        }
        if (lastFrame != null) {
            if (recordCallback != null) {
                recordCallback.onPictureBack(nv21ToBitmap(lastFrame, previewWidth, previewHeight));
            }
            return;
        }
        try {
            camera.takePicture(null, null, (data, cam) -> deliver(data));
        } catch (RuntimeException e) {
            if (recordCallback != null) recordCallback.onError(ERROR_CAMERA);
        }
    }

    /** NV21: a full-size Y plane, then interleaved V and U at half size; BT.601 to RGB. */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xff;
                int vu = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[vu] & 0xff) - 128, u = (nv21[vu + 1] & 0xff) - 128;
                int r = Math.max(0, Math.min(255, Math.round(lum + 1.402f * v)));
                int g = Math.max(0, Math.min(255, Math.round(lum - 0.344f * u - 0.714f * v)));
                int b = Math.max(0, Math.min(255, Math.round(lum + 1.772f * u)));
                argb[y * width + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private void deliver(byte[] jpeg) {
        Bitmap bitmap = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            if (recordCallback != null) recordCallback.onError(ERROR_CAMERA);
            return;
        }
        if (previewWidth > 0 && previewHeight > 0
                && (bitmap.getWidth() != previewWidth || bitmap.getHeight() != previewHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, previewWidth, previewHeight, true);
        }
        if (recordCallback != null) {
            recordCallback.onPictureBack(bitmap);
            recordCallback.onPictureDataBack(jpeg);
        }
    }

    @Override
    public void takePicture(boolean needBitmap) {
        takePhoto(needBitmap);
    }

    @Override
    public void setTakePicturePreview(boolean keepPreview) {
    }

    @Override
    public void setShutterSound(boolean enable) {
        if (camera != null && cameraInfo.canDisableShutterSound) camera.enableShutterSound(enable);
    }

    @Override
    public void setOutputPath(String path) {
        outputPath = path;
    }

    @Override
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * GOP, bitrate and rotation are ignored here because nothing is encoded, while the SDK applies
     * them to the recorded video.
     */
    @Override
    public void setGop(int gop) {
    }

    @Override
    public void setVideoBitrate(int bitrate) {
    }

    @Override
    public void setRecordRotation(int rotation) {
    }

    @Override
    public void setCameraCaptureDataMode(int mode) {
    }

    /**
     * Nothing changes here and the preview keeps the size chosen in startPreview, while the SDK
     * resizes its preview to the given size.
     */
    @Override
    public void resizePreviewSize(int width, int height) {
    }

    /** There is no video encoder here: recording fails at once. */
    @Override
    public void startRecording() {
        if (recordCallback != null) {
            final RecordCallback callback = recordCallback;
            main.post(() -> callback.onError(ERROR_NO_ENCODER));
        }
    }

    @Override
    public void stopRecording() {
    }

    @Override
    public void cancelRecording() {
    }

    @Override
    public void finishRecording() {
        if (recordCallback != null) {
            final RecordCallback callback = recordCallback;
            main.post(() -> callback.onError(ERROR_NO_ENCODER));
        }
    }

    /** @return null: no clip was recorded, so there is no project to edit */
    @Override
    public Uri finishRecordingForEdit() {
        return null;
    }

    @Override
    public AliyunIClipManager getClipManager() {
        return clips;
    }

    @Override
    public void postToGl(Runnable runnable) {
        main.post(runnable);
    }

    @Override
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    @Override
    public Object getProperty(String key) {
        if ("camera_version_running".equals(key)) return CameraVersion.Version.CAMERA1;
        return properties.get(key);
    }

    @Override
    public void destroy() {
        stopPreview();
        clips.deleteAllPart();
    }

    /** The recorded parts: none, as no video is ever recorded here. */
    private static final class Clips implements AliyunIClipManager {
        private final List<String> paths = new ArrayList<>();
        private int maxDuration;
        private int minDuration;

        @Override
        public void setMaxDuration(int maxDurationMs) {
            maxDuration = maxDurationMs;
        }

        @Override
        public void setMinDuration(int minDurationMs) {
            minDuration = minDurationMs;
        }

        @Override
        public void deleteAllPart() {
            paths.clear();
        }

        @Override
        public void deletePart() {
            if (!paths.isEmpty()) paths.remove(paths.size() - 1);
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getPartCount() {
            return paths.size();
        }

        @Override
        public List<String> getVideoPathList() {
            return new ArrayList<>(paths);
        }
    }
}
