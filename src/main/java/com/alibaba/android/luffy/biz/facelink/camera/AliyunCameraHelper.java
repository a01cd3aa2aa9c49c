/*
 * Drives an Aliyun recorder preview and runs each preview texture through a beautify pass.
 * setSurfaceTexture must come before initAliyunCamera, which hands that view to the recorder and
 * registers the two callbacks; startPreview then starts frames flowing. For each frame,
 * onTextureIdBack lazily builds the render, the output texture and the beautify instance, then
 * returns the beautified texture. onFrameBack records the facing and the frame size and passes the
 * raw bytes to the listener. releaseSTBeautyNative drops beautify and GL state so the next frame
 * rebuilds it, and releaseAliyunRecorder tears down the recorder.
 */
package com.alibaba.android.luffy.biz.facelink.camera;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GlUtil;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STGLRender;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.List;

public class AliyunCameraHelper {
    private Context mContext;
    /**
     * Null before initAliyunCamera and after releaseAliyunRecorder; every control method checks
     * for null before using it.
     */
    private AliyunIRecorder mAliYunIRecorder;
    private CameraPreview mGLSurfaceView;
    private STBeautifyNative mStBeautifyNative = new STBeautifyNative();
    private STGLRender mGLRender;
    /**
     * This and the output action below are reused for every beautify call and are replaced with
     * fresh objects on release.
     */
    private STHumanAction mHumanActionForBeautify = new STHumanAction();
    private STHumanAction mHumanActionBeautyOutput = new STHumanAction();
    /**
     * The texture id returned to the recorder for the current frame; it stays -1 until the first
     * frame arrives.
     */
    private int mYuv2RgbaTextureId = -1;
    /**
     * A one-element array because both initEffectTexture and glDeleteTextures take an array; null
     * means not yet allocated.
     */
    private int[] mBeautifyTextureId;// for beautify output texture
    private CameraListener mCameraListener;

    private int mCameraPosition;
    /**
     * Holds width then height. getPreviewSize returns this same array, so callers see later
     * updates.
     */
    private int[] mPreviewSize = new int[2];
    private static final String TAG = AliyunCameraHelper.class.getSimpleName();
    private boolean mIsStartPreview = false;
    private boolean isInitBeauty;

    public AliyunCameraHelper(Context context) {
        mContext = context;
    }

    public synchronized void setSurfaceTexture(CameraPreview glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
    }

    public synchronized void setCameraListener(CameraListener cameraListener) {
        mCameraListener = cameraListener;
    }

    public synchronized int getCameraPosition() {
        return mCameraPosition;
    }

    public synchronized int[] getPreviewSize() {
        return mPreviewSize;
    }

    /**
     * The flag is set before createInstance, so a nonzero result is not retried.
     * releaseSTBeautyNative clears the flag together with the output texture.
     */
    private synchronized void initBeauty(){
        if (!isInitBeauty){
            isInitBeauty=true;
            // 初始化beautify sdk
            int result = mStBeautifyNative.createInstance();
            LogUtils.e(TAG, "the result is for initBeautify " + result);
            // Parameters are applied only when creating the instance returned 0.
            if (result == 0) {
                mStBeautifyNative.setParam(3,0.5f);
                mStBeautifyNative.setParam(1,0.5f);
                mStBeautifyNative.setParam(5,0);
                mStBeautifyNative.setParam(6,0);
                mStBeautifyNative.setParam(7,0);
            }
        }
    }

    private OnTextureIdCallBack mOnTextureIdCallback = new OnTextureIdCallBack() {
        @Override
        public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
            // The render is sized from the first frame and is rebuilt only after
            // releaseSTBeautyNative sets it to null.
            if (mGLRender == null) {
                mGLRender = new STGLRender();
                mGLRender.init(width, height);
                mGLRender.adjustTextureBuffer(180, false);
            }
            // The preProcess output is kept as the fallback return value in case beautify fails.
            mYuv2RgbaTextureId = mGLRender.preProcess(textureId, null);

            if (mBeautifyTextureId == null) {
                mBeautifyTextureId = new int[1];
                // 生成美化输出纹理
                GlUtil.initEffectTexture(width, height, mBeautifyTextureId, GLES20.GL_TEXTURE_2D);
            }
            initBeauty();
            int result = mStBeautifyNative.processTexture(mYuv2RgbaTextureId, width, height, mHumanActionForBeautify, mBeautifyTextureId[0], mHumanActionBeautyOutput);
            // On a nonzero result the preProcess texture is returned instead, so the frame is
            // shown without beautify rather than dropped.
            if (result == 0) {
                mYuv2RgbaTextureId = mBeautifyTextureId[0];
            }
           return mYuv2RgbaTextureId;
        }

        @Override
        public int onScaledIdBack(int textureId, int width, int height, float[] ints) {
            return 0;
        }
    };

    private OnFrameCallBack mOnFrameCallback = new OnFrameCallBack() {
        @Override
        public void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo info) {
            // Facing comes from the frame's CameraInfo, so it corrects the value switchCamera set
            // in advance.
            mCameraPosition = info.facing;
            mPreviewSize[0] = width;
            mPreviewSize[1] = height;

            if (mCameraListener != null) {
                mCameraListener.onFramePreview(data);
            }
        }

        @Override
        public void openFailed() {

        }

        @Override
        public Camera.Size onChoosePreviewSize(List<Camera.Size> sizes, Camera.Size option) {
            sizes.get(0);
            return null;
        }
    };

    /**
     * Until the first frame reports its real size, the preview size is seeded with the requested
     * record size.
     */
    public synchronized void initAliyunCamera(int recordWidth, int recordHeight) {
        mAliYunIRecorder = AliyunRecorderCreator.getRecorderInstance(mContext);
        LogUtils.e(TAG, "init start mAliYunIRecorder = " + mAliYunIRecorder);
        mAliYunIRecorder.setDisplayView(mGLSurfaceView);
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setHWAutoSize(true);
        mediaInfo.setVideoWidth(recordWidth);
        mediaInfo.setVideoHeight(recordHeight);
        mAliYunIRecorder.setMediaInfo(mediaInfo);
        mPreviewSize[0] = recordWidth;
        mPreviewSize[1] = recordHeight;
        mAliYunIRecorder.setOnTextureIdCallback(mOnTextureIdCallback);
        mAliYunIRecorder.setOnFrameCallback(mOnFrameCallback);
    }

    public void startPreview() {
        synchronized (this) {
            LogUtils.e(TAG, "startPreview");
            // A second startPreview without a stopPreview in between is ignored; the focus mode is
            // applied before each start.
            if (mAliYunIRecorder != null && !mIsStartPreview) {
                mIsStartPreview = true;
                mAliYunIRecorder.setFocusMode(1);
                mAliYunIRecorder.startPreview();
            }
        }
    }


    public void stopPreview() {
        synchronized (this) {
            LogUtils.e(TAG, "stopPreview");
            if (mAliYunIRecorder != null) {
                mIsStartPreview = false;
                mAliYunIRecorder.stopPreview();
            }
        }
    }

    /**
     * The recorder is destroyed, its callback cleared, and its view detached; a failure while
     * detaching is only logged. After that the reference is dropped, the preview flag is reset and
     * the shared instance is destroyed. Any other exception is printed, and the fields may then
     * keep their old values.
     */
    public void releaseAliyunRecorder() {
        synchronized (this) {
            LogUtils.e(TAG, "releaseAliyunRecorder mAliYunIRecorder = " + mAliYunIRecorder);
            try {
                if (mAliYunIRecorder != null) {
                    mAliYunIRecorder.destroy();
                    mAliYunIRecorder.setRecordCallback(null);
                    try {
                        mAliYunIRecorder.setDisplayView(null);
                    } catch (Exception e) {
                        LogUtils.i(TAG, "setDisplayView(null) " + e.toString());
                    }
                    mAliYunIRecorder = null;
                    mIsStartPreview = false;
                    AliyunRecorderCreator.destroyRecorderInstance();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Toggles the stored facing and records it app-wide as 1 for front or 0 for back. If the
     * recorder is null, only this stored state changes.
     */
    public void switchCamera() {
        synchronized (this) {
            if (mCameraPosition == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
                RBApplication.getInstance().setCameraPosition(1);
            } else {
                mCameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
                RBApplication.getInstance().setCameraPosition(0);
            }
            if (mAliYunIRecorder != null){
                mAliYunIRecorder.switchCamera();
            }
        }
    }

    /**
     * FRONT maps to the front-facing camera; any other type maps to the back camera.
     */
    public synchronized void setCameraType(CameraType type) {
        mCameraPosition = (type == CameraType.FRONT ?
                Camera.CameraInfo.CAMERA_FACING_FRONT :
                Camera.CameraInfo.CAMERA_FACING_BACK);
        if (mAliYunIRecorder != null) {
            mAliYunIRecorder.setCamera(type);
        }
    }

    public synchronized void setFocus(float x, float y) {
        if (mAliYunIRecorder != null) {
            mAliYunIRecorder.setFocus(x, y);
        }
    }

    public synchronized void setZoom(float zoomRatio) {
        if (mAliYunIRecorder != null) {
            mAliYunIRecorder.setZoom(zoomRatio);
        }
    }


    /**
     * 在没有gl环境的情况下调用
     */
    public int processImageWithoutGL(byte[] src, byte[] dst, int width, int height, int action) {
        int result;
        synchronized (this) {
            result = mStBeautifyNative.processBufferNotInGLContext(src, width, height, action, mHumanActionForBeautify, dst, 6, mHumanActionBeautyOutput);
        }
        return result;
    }

    /**
     * The native object is replaced with a fresh one so that a later frame can create an instance
     * again. glDeleteTextures acts on the calling thread's current GL context.
     */
    public void releaseSTBeautyNative() {
        synchronized (this) {
            if (mStBeautifyNative != null) {
                mStBeautifyNative.destroyBeautify();
                mStBeautifyNative = new STBeautifyNative();
            }
            mHumanActionForBeautify = new STHumanAction();
            mHumanActionBeautyOutput = new STHumanAction();

            if (mGLRender != null) {
                LogUtils.e(TAG, "releaseSTBeautyNative mGLRender = " + mGLRender);
                mGLRender.destroyFrameBuffers();
                mGLRender = null;
            }

            if (mBeautifyTextureId != null) {
                LogUtils.e(TAG, "releaseSTBeautyNative mBeautifyTextureId = " + mBeautifyTextureId);
                GLES20.glDeleteTextures(1, mBeautifyTextureId, 0);
                mBeautifyTextureId = null;
                isInitBeauty=false;
            }


        }
    }


}
