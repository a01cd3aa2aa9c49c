// Stand-in for the Aliyun short-video SDK's recorder interface (both the current
// svideo.sdk.external.struct types and the older com.aliyun.struct ones are taken).
package com.aliyun.recorder.supply;

import android.graphics.Point;
import android.net.Uri;
import android.view.SurfaceView;

import com.aliyun.preview.callback.OnCameraDataCallBack;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnAutoFocusCallBack;
import com.qu.preview.callback.OnCameraCtrlCallback;
import com.qu.preview.callback.OnChoosePictureSizeCallBack;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

public interface AliyunIRecorder {
    /** Error code reported when a video cannot be recorded: there is no encoder here. */
    int ERROR_NO_ENCODER = -20003002;
    /** Error code reported when the camera cannot be opened or gives no picture. */
    int ERROR_CAMERA = -20003001;

    void setDisplayView(SurfaceView view);

    void setMediaInfo(MediaInfo info);

    void setMediaInfo(com.aliyun.struct.recorder.MediaInfo info);

    void setCamera(CameraType type);

    void setCamera(com.aliyun.struct.recorder.CameraType type);

    int getCameraCount();

    int switchCamera();

    int switchCamera(CameraType type);

    /** 0 when the preview runs, ERROR_CAMERA when no camera could be opened. */
    int startPreview();

    void stopPreview();

    void startPreviewAfterTakePicture();

    FlashType setLight(FlashType type);

    com.aliyun.struct.recorder.FlashType setLight(com.aliyun.struct.recorder.FlashType type);

    void setZoom(float zoom);

    void setFocus(float x, float y);

    void setFocus(Point point);

    void setFocusMode(int mode);

    void setExposureCompensationRatio(float ratio);

    float getCurrentExposureCompensationRatio();

    void setRecordCallback(RecordCallback callback);

    void setOnFrameCallback(OnFrameCallBack callback);

    void setOnTextureIdCallback(OnTextureIdCallBack callback);

    void setOnCameraDataCallBack(OnCameraDataCallBack callback);

    void setOnAutoFocusCallback(OnAutoFocusCallBack callback);

    void setOnCameraCtrlCallback(OnCameraCtrlCallback callback);

    void setOnChoosePictureSizeCallBack(OnChoosePictureSizeCallBack callback);

    void takePhoto(boolean needBitmap);

    void takePicture(boolean needBitmap);

    void setTakePicturePreview(boolean keepPreview);

    void setShutterSound(boolean enable);

    void setOutputPath(String path);

    void setMute(boolean mute);

    void setGop(int gop);

    void setVideoBitrate(int bitrate);

    void setRecordRotation(int rotation);

    void setCameraCaptureDataMode(int mode);

    void resizePreviewSize(int width, int height);

    void startRecording();

    void stopRecording();

    void cancelRecording();

    void finishRecording();

    Uri finishRecordingForEdit();

    AliyunIClipManager getClipManager();

    void postToGl(Runnable runnable);

    void setProperty(String key, String value);

    Object getProperty(String key);

    void destroy();
}
