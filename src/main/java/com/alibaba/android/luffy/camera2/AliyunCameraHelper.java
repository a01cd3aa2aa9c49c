/*
 * Wraps an Aliyun recorder so the app can drive camera preview and pass each frame to an effect
 * renderer. A caller sets the preview view and the effect facade, then calls initAliyunCamera,
 * which creates the recorder and wires the texture and camera-data callbacks. startPreview,
 * stopPreview, switchCamera, focus and zoom then forward to that recorder, and
 * releaseAliyunRecorder tears it down. Camera-data callbacks refresh the shared cameraPosition,
 * previewSize and cameraInfo fields, then hand each frame first to the facade and then to an
 * optional FramePreviewListener. A failed preview start is retried on the main looper until it
 * succeeds or stopPreview clears the pending retries.
 */
package com.alibaba.android.luffy.camera2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.utils.SizeAreaComparator;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.callback.OnCameraDataCallBack;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

public class AliyunCameraHelper {

    private final String TAG = "AliyunCameraHelper";
    private CameraPreview preview;
    /**
     * Width and height in pixels. initAliyunCamera seeds it, and each delivered frame then
     * overwrites it with the first plane's size. getPreviewSize returns this same array, so
     * callers see later updates.
     */
    private int[] previewSize = new int[]{0, 0};
    /**
     * Set to 1 for the front camera and 0 otherwise by setCameraType and switchCamera. Each frame
     * that carries camera info replaces it with the reported facing.
     */
    private int cameraPosition;

    private static final int MAX_PREVIEW_HEIGHT = 1080;
    public static final int MAX_FRAME_LIMIT = 4000;

    private FramePreviewListener frameListener;

    /**
     * Stops startPreview from starting twice; it is cleared on a failed start, on stop and on
     * release.
     */
    private boolean previewing = false;

    private AliyunCameraInfo cameraInfo;

    private EffectCameraFacade faceRenderUtils;

    private AliyunIRecorder recorder;
    /**
     * Posts preview retries on the main thread; stopPreview removes everything queued on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AliyunCameraHelper() {
    }

    public AliyunIRecorder getAliyunRecorder() {
        return recorder;
    }


    public AliyunCameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public int getCameraPosition() {
        return cameraPosition;
    }

    public int[] getPreviewSize() {
        return previewSize;
    }

    /**
     * Must follow setSurfaceTexture, because the stored preview is handed to the recorder here.
     * The recorder is Camera2-based when CameraParamsManager reports support, and Camera1-based
     * otherwise. The requested size is recorded with a software FFmpeg H.264 codec and also seeds
     * previewSize until real frames arrive.
     */
    public void initAliyunCamera(int width, int hegit) {
        boolean showHighLevel = CameraParamsManager.getInstance().isSupportCamera2(true);
        RBApplication application = RBApplication.getInstance();
        recorder = AliyunRecorderCreator.getRecorderInstance(application.getApplicationContext(),
                showHighLevel ? CameraVersion.Version.CAMERA2 : CameraVersion.Version.CAMERA1);
        LogUtils.e(TAG, "init start mAliYunIRecorder = " + recorder);
        recorder.setDisplayView(preview);
        MediaInfo info = new MediaInfo();
        info.setVideoWidth(width);
        info.setVideoHeight(hegit);
        info.setVideoCodec(VideoCodecs.H264_SOFT_FFMPEG);
        recorder.setMediaInfo(info);
        previewSize[0] = width;
        previewSize[1] = hegit;
        recorder.setOnTextureIdCallback(textureIdCallback);
        recorder.setOnCameraDataCallBack(cameraDataCallback);
        recorder.setFocusMode(0);
        recorder.setProperty("surfaceRotationMode", "false");
    }

    /**
     * Acts only when a recorder exists. Afterwards recorder is null, so startPreview, setFocus,
     * setZoom and setCameraType do nothing until initAliyunCamera runs again. Any exception is
     * caught and printed. A failure of setDisplayView(null) is caught on its own, so the fields
     * are still cleared.
     */
    public void releaseAliyunRecorder() {
        LogUtils.e(TAG, "releaseAliyunRecorder mAliYunIRecorder = " + recorder);
        try {
            if (recorder != null) {
                recorder.destroy();
                recorder.setOnCameraDataCallBack(null);
                recorder.setRecordCallback(null);
                try {
                    recorder.setDisplayView(null);
                } catch (Exception e) {
                    LogUtils.i(TAG, "setDisplayView(null) " + e.toString());
                }
                recorder = null;
                previewing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OnTextureIdCallBack textureIdCallback = new OnTextureIdCallBack() {
        @Override
        public void onTextureDestroyed() {
            destroyOnGL();
        }

        @Override
        public int onTextureIdBack(int textureId, int textureWidth, int textureHeight, float[] matrix) {
            // Hands each recorder texture to the effect facade and returns the texture id the
            // facade gives back. faceRenderUtils must be set before preview starts.
            return faceRenderUtils.onTextureIdBack(textureId, textureWidth, textureHeight, matrix);
        }

        @Override
        public int onScaledIdBack(int inputTexureId, int textureWidth, int textureHeight, float[] matrix) {
            return 0;
        }
    };

    public void destroyOnGL() {
    }

    public void setCameraListener(FramePreviewListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Records the intended facing even when there is no recorder yet, so getCameraPosition
     * reflects it before initialization.
     */
    public synchronized void setCameraType(CameraType type) {
        cameraPosition = type == CameraType.FRONT ? 1 : 0;
        if (recorder != null) {
            recorder.setCamera(type);
        }
    }

    public void setFaceRenderUtils(EffectCameraFacade faceRenderUtils) {
        this.faceRenderUtils = faceRenderUtils;
    }


    public void setFocus(float x, float y) {
        if (recorder != null) {
            recorder.setFocus(x, y);
        }
    }

    public void setSurfaceTexture(CameraPreview preview) {
        this.preview = preview;
    }

    public void setZoom(float value) {
        if (recorder != null) {
            recorder.setZoom(value);
        }
    }

    /**
     * On a negative result from the recorder, the flag is reset and the whole method is posted
     * again after 500 ms. This repeats until a start succeeds, the recorder is released, or
     * stopPreview clears the queue.
     */
    public synchronized void startPreview() {
        LogUtils.e(TAG, "startPreview");
        if (recorder == null || previewing) {
            return;
        }
        previewing = true;
        if (recorder.startPreview() < 0) {
            previewing = false;
            // retry shortly when the recorder failed to start
            mainHandler.postDelayed(() -> {
                startPreview();
            }, 500);
        }
    }

    public synchronized void stopPreview() {
        LogUtils.e(TAG, "stopPreview");
        // Clearing every pending main-thread message cancels any queued start retry, so a failed
        // start cannot restart preview after this stop.
        mainHandler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            previewing = false;
            recorder.stopPreview();
        }
    }

    /**
     * Toggles between 0 and 1 and saves the new value in the application before asking the
     * recorder to switch. With no recorder, only the stored position changes.
     */
    public synchronized void switchCamera() {
        if (cameraPosition == 0) {
            cameraPosition = 1;
            RBApplication.getInstance().setCameraPosition(1);
        } else {
            cameraPosition = 0;
            RBApplication.getInstance().setCameraPosition(0);
        }
        if (recorder != null) {
            recorder.switchCamera();
        }
    }

    private OnCameraDataCallBack cameraDataCallback = new OnCameraDataCallBack() {
        @Override
        public void onCameraDataBack(AliyunImageInfo resultVideoImageInfo, AliyunCameraInfo info) {
            // Frames without image data are dropped before any shared state is touched.
            if (resultVideoImageInfo == null) {
                return;
            }
            cameraInfo = info;
            if (cameraInfo != null) {
                cameraPosition = cameraInfo.getFacing();
            }
            previewSize[0] = resultVideoImageInfo.plane[0].width;
            previewSize[1] = resultVideoImageInfo.plane[0].height;

            // The effect facade sees every frame before the optional listener does. It is called
            // without a null check, so it has to be set.
            faceRenderUtils.onFrameBack(resultVideoImageInfo, info);
            if (frameListener != null) {
                frameListener.onFramePreview(resultVideoImageInfo);
            }
        }

        @Override
        public void openFailed() {
        }

        @Override
        public Size onChoosePreviewSize(List<Size> previewSizeList, Size desirePreviewSize) {
            // Keeps only sizes whose width/height is exactly 4:3 and whose height is at most
            // MAX_PREVIEW_HEIGHT, then returns the first one after sorting with
            // SizeAreaComparator. If there is no such size, or the list is null or empty, the
            // recorder's desired size is returned unchanged.
            if (previewSizeList != null && previewSizeList.size() != 0) {
                List<Size> list = new ArrayList();
                for (Size size : previewSizeList) {
                    float rate = (float) size.getWidth() / size.getHeight();
                    // The float comparison is exact, yet 1440x1080 passes because 1440/1080 and
                    // 4/3 round to the same float. 1920x1080 fails on ratio, and 1600x1200 fails
                    // on height.
                    if (Float.compare(rate, 4.0F / 3) == 0 && size.getHeight() <= MAX_PREVIEW_HEIGHT) {
                        list.add(size);
                    }
                }

                Collections.sort(list, new SizeAreaComparator());
                if (list.size() != 0) {
                    desirePreviewSize = list.get(0);
                }
                return desirePreviewSize;
            } else {
                return desirePreviewSize;
            }
        }

        @Override
        public float onChooseZoomFactor() {
            return 0;
        }

        @Override
        public Size onChooseCameraFrameSize(SortedSet<Size> sizes, Size size) {
            return null;
        }

        @Override
        public Size onChoosePictureSize(SortedSet<Size> sortedSet) {
            return null;
        }

        @Override
        public void onDrawReady() {

        }

    };
}
