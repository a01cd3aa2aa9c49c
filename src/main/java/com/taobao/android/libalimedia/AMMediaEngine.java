/*
 * Wraps a native media-processing engine in Java methods that forward to JNI calls, all keyed by
 * one native handle. A static initializer loads the library once and records any failure, which
 * the constructors report as InitializationException before any native call. The full constructor
 * stores the frame size, calls nInit and rejects a non-positive handle; the shorter constructors
 * only fill in defaults. Every public method except release first calls checkEngineReady, so calls
 * after release or a failed init throw IllegalStateException instead of reaching native code. A
 * frame flows through updateInputMatrix or updateInputData, then render, then getLastTextureId.
 */
package com.taobao.android.libalimedia;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.taobao.android.libalimedia.exception.InitializationException;

public class AMMediaEngine {
    /**
     * Log tag, used when the static initializer fails to load the library.
     */
    public static final String TAG = "AMMediaEngine";

    /**
     * Handle returned by nInit and passed to every native call; any value of zero or below means
     * not ready, and release sets it back to 0.
     */
    private long engineHandle;

    /**
     * Written only by the static initializer, so it is settled before any constructor can run.
     */
    public static boolean libraryLoaded;
    /**
     * Stays null when loading succeeds; otherwise it is the Throwable that the constructors wrap.
     */
    public static Throwable libraryLoadError;
    /**
     * Along with width, set by the constructor or the setters and sent with every updateFaceInfo
     * call; resetSize does not change either field.
     */
    private int height;
    private int width;
    private byte[] mCameraData;

    /**
     * Like the other getters here, this reads the value from the native engine each time, with no
     * Java-side copy.
     */
    public float getHsvValue() {
        checkEngineReady();
        return nGetHsvValue(engineHandle);
    }

    public void setHsvValue(float value) {
        checkEngineReady();
        nSetHsvValue(engineHandle, value);
    }

    public float getHsvSaturation() {
        checkEngineReady();
        return nGetHsvSaturation(engineHandle);
    }

    public void setHsvSaturation(float value) {
        checkEngineReady();
        nSetHsvSaturation(engineHandle, value);
    }

    public float getHsvHue() {
        checkEngineReady();
        return nGetHsvHue(engineHandle);
    }

    public void setHsvHue(float value) {
        checkEngineReady();
        nSetHsvHue(engineHandle, value);
    }

    public float getSharpen() {
        checkEngineReady();
        return nGetSharpen(engineHandle);
    }

    public void setSharpen(float value) {
        checkEngineReady();
        nSharpen(engineHandle, value);
    }

    public float getSkinBuffing() {
        checkEngineReady();
        return nGetSkinBuffing(engineHandle);
    }

    public void setSkinBuffing(float value) {
        checkEngineReady();
        nSkinBuffing(engineHandle, value);
    }

    public float getSkinWhitening() {
        checkEngineReady();
        return nGetSkinWhitening(engineHandle);
    }

    public void setSkinWhitening(float value) {
        checkEngineReady();
        nSkinWhitening(engineHandle, value);
    }


    public float getPouch() {
        checkEngineReady();
        return nGetPouch(engineHandle);
    }

    public float getNasolabialFolds() {
        checkEngineReady();
        return nGetNasolabialFolds(engineHandle);
    }

    public void setPouch(float value) {
        checkEngineReady();
        nSetPouch(engineHandle, value);
    }

    public void setNasolabialFolds(float value) {
        checkEngineReady();
        nSetNasolabialFolds(engineHandle, value);
    }


    public void setmCameraData(byte[] mCameraData) {
        this.mCameraData = mCameraData;
    }

    /**
     * Delegates with samplingMode 0, needThread true and texId 0.
     */
    public AMMediaEngine(Context context, int width, int height, boolean isExternalOes)
            throws InitializationException {
        this(context, width, height, isExternalOes, 0, true, 0);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Same defaults as the four-argument constructor, but takes the caller's texture id.
     */
    public AMMediaEngine(Context context, int width, int height, boolean isExternalOes, int texId)
            throws InitializationException {
        this(context, width, height, isExternalOes, 0, true, texId);
    }

    public AMMediaEngine(Context context, int width, int height, boolean isExternalOes,
                         int samplingMode, boolean needThread, int texId)
            throws InitializationException {
        // Fills the extra thread flag with false; nInit receives it as uploadThread.
        this(context, width, height, isExternalOes, samplingMode, needThread, false, texId);
    }

    public AMMediaEngine(Context context, int width, int height, boolean isExternalOes,
                         int samplingMode, boolean needThread, boolean thread, int texId) throws InitializationException {
        // The library check comes first, so a failed load throws with the recorded cause before
        // nInit is ever called.
        if (!isLibraryLoaded()) {
            throw new InitializationException(libraryLoadError);
        }
        // The size is stored before nInit because updateFaceInfo later sends these fields rather
        // than asking the native side.
        setWidth(width);
        setHeight(height);
        // Passes the context's AssetManager so native code can reach the app's assets; the
        // returned handle becomes the engine's identity.
        engineHandle = nInit(width, height, isExternalOes, samplingMode, needThread, thread, texId, context.getAssets());

        // nInit signals failure with a non-positive handle; throwing here means no instance exists
        // with an unusable handle.
        if (!isEngineReady()) {
            throw new InitializationException("AliMedia engine initialize failure");
        }
    }

    public native void ConventNativeFaceInfo(final long handle, int rotation, int width, int height, int facing);

    public native void SetFaceFlipX(final long handle);

    /**
     * Runs updateInputMatrix, render and getLastTextureId as one call; the matrix goes in before
     * rendering so the frame uses it, and the id is read after so it is this frame's output.
     */
    public int renderTexture(float[] matrix) {
        checkEngineReady();
        nUpdateOesTextureMatrix(engineHandle, matrix);
        nRender(engineHandle);
        return nGetLastTextureId(engineHandle);
    }

    public void setFilterIntensity(float intensity) {
        checkEngineReady();
        nSetFilterIntensity(engineHandle, intensity);
    }

    public void getFilterIntensity() {
        checkEngineReady();
        nGetFilterIntensity(engineHandle);
    }

    public void setFilterDirection(Boolean isWarm) {
        checkEngineReady();
        nSetFilterDirection(engineHandle, isWarm);
    }

    /**
     * Readiness depends only on the handle's sign, so a negative value from nInit is treated the
     * same as 0.
     */
    private boolean isEngineReady() {
        return engineHandle > 0;
    }

    /**
     * Guards each native call: after release or a failed init the handle would be invalid, and
     * this turns that into a Java exception.
     */
    private void checkEngineReady() {
        if (!isEngineReady()) {
            throw new IllegalStateException("alimedia engine is illegal state");
        }
    }

    /**
     * 处理多窗口 需要设置区域进行渲染
     */
    public void setScreenViewport(int x, int y, int w, int h) {
        // Rendering is limited to the x, y, w, h rectangle, so several windows can share one
        // output.
        checkEngineReady();
        nSetScreenViewport(engineHandle, x, y, w, h);
    }

    /**
     * Changes only the native size; the width and height fields keep their old values for
     * updateFaceInfo.
     */
    public void resetSize(int w, int h) {
        checkEngineReady();
        nResetSize(engineHandle, w, h);
    }

    /**
     * Passes faceInfo through unchanged as a long, together with the stored width and height, e.g.
     * 720 and 1280 from the constructor.
     */
    public void updateFaceInfo(long faceInfo) {
        checkEngineReady();
        nUpdateFaceInfo(engineHandle, faceInfo, width, height);
    }


    public void updateFaceShape(int faceShapType, float intensity) {
        checkEngineReady();
        nUpdateFaceShape(engineHandle, faceShapType, intensity);
    }

    //人脸的作用效果处理
    public void setFaceShapeClipEdge(int edge) {
        checkEngineReady();
        nsetFaceShapeClipEdge(engineHandle, edge);
    }

    //是否启用人脸改型
    public void enableFaceShape(boolean enable) {
        checkEngineReady();
        nEnableFaceShape(engineHandle, enable);
    }

    /**
     * Replaces the texture the engine reads from, such as the texId given at construction.
     */
    public void updateInputTexture(int texId) {
        checkEngineReady();
        nUpdateInputTextureId(engineHandle, texId);
    }

    //设置翻转
    public void setInputFlipY(boolean inputFlipY) {
        checkEngineReady();
        nSetInputFlipY(engineHandle, inputFlipY);
    }

    /**
     * Same matrix call that renderTexture makes, but without rendering; render afterwards uses it.
     */
    public void updateInputMatrix(float[] matrix) {
        checkEngineReady();
        nUpdateOesTextureMatrix(engineHandle, matrix);
    }

    /**
     * Renders with whatever input, matrix and effect settings were last set; the result is fetched
     * with getLastTextureId.
     */
    public void render() {
        checkEngineReady();
        nRender(engineHandle);
    }

    public int getLastTextureId() {
        checkEngineReady();
        return nGetLastTextureId(engineHandle);
    }

    /**
     * Hands a raw frame buffer with its size, format and camera orientation, rotation, facing and
     * zoom values to the native side in one call.
     */
    public void updateInputData(byte[] data, int w, int h, int format,
                                int orientation, int rotation, int facing, int zoom) {
        checkEngineReady();
        nUpdateInputData(engineHandle, data, w, h, format, orientation,
                rotation, facing, zoom);
    }


    public void enableSkinBuffing(boolean skinBuffing) {
        checkEngineReady();
        nEnableSkinBuffing(engineHandle, skinBuffing);
    }

    public void enableSkinWhiting(boolean skinBuffing) {
        checkEngineReady();
        nEnableSkinWhiting(engineHandle, skinBuffing);
    }

    public void enableFaceBuffing(boolean faceBuffing) {
        checkEngineReady();
        nEnableFaceBuffing(engineHandle, faceBuffing);
    }


    public void enableHsv(boolean isHsv) {
        checkEngineReady();
        nEnableHsv(engineHandle, isHsv);
    }


    //美妆
    public void setEffect(int type) {
        checkEngineReady();
        nSetEffect(engineHandle, type);
    }


    //设置滤镜名称
    public void setFilter(String filter_name) {
        checkEngineReady();
        nSetFilter(engineHandle, filter_name);
    }

    //设置资源
    public void addSticker(String resPath) {
        checkEngineReady();
        nSetGLTFResPath(engineHandle, resPath);
    }

    //移除资源
    public void removeSticker(String resPath) {
        checkEngineReady();
        nRemoveSticker(engineHandle, resPath);
    }

    /**
     * Can be called more than once: after the first call the handle is 0, so later calls do
     * nothing.
     */
    public void release() {
        if (isEngineReady()) {
            nRelease(engineHandle);
            // Clearing the handle makes checkEngineReady reject every later call instead of
            // passing a freed handle to native code.
            engineHandle = 0;
        }
    }

    /**
     * Returns the engine handle; a non-positive result is treated as failure by the constructor.
     */
    private native long nInit(int width, int height, boolean isExternalOes, int samplingMode, boolean needThread, boolean uploadThread, int texId, AssetManager assetManager);

    private native String setCameraData(final long handle, byte[] data, int width, int height);

    private native void nSetGLTFResPath(final long handle, final String resPath);

    private native void nRemoveSticker(final long handle, final String resPath);

    private native void nRelease(final long handle);

    private native void nUpdateInputTextureId(final long handle, int texId);

    private native void nSetScreenViewport(final long handle, int x, int y, int w, int h);

    private native void nResetSize(final long handle, int w, int h);

    private native void nUpdateFaceInfo(final long handle, final long faceinfo, int width, int height);

    private native void nUpdateFaceShape(final long handle, int faceShapeType, float intensity);

    private native void nsetFaceShapeClipEdge(final long handle, int edge);

    private native void nEnableFaceShape(final long handle, boolean enable);

    private native void nUpdateInputData(final long handle, byte[] data, int w, int h, int format, int orientation, int rotation, int facing, int zoom);

    private native void nUpdateOesTextureMatrix(final long handle, float[] matrix);

    private native int nGetLastTextureId(final long handle);

    private native void nRender(final long handle);

    private native void nEnableSkinBuffing(final long handle, boolean enable);

    private native void nEnableSkinWhiting(final long handle, boolean enable);

    private native void nEnableFaceBuffing(final long handle, boolean enable);

    private native void nEnableHsv(final long handle, boolean enable);

    //调哪个 獲取哪個參數。
    private native float nGetSkinWhitening(final long handle);

    private native float nGetSkinBuffing(final long handle);

    private native float nGetSharpen(final long handle);

    private native float nGetHsvHue(final long handle);

    private native float nGetHsvSaturation(final long handle);

    private native float nGetHsvValue(final long handle);

    private native float nGetPouch(final long handle);

    private native float nGetNasolabialFolds(final long handle);

    private native void nSkinWhitening(final long handle, float degree);

    private native void nSkinBuffing(final long handle, float degree);

    private native void nSharpen(final long handle, float degree);

    private native void nSetHsvHue(final long handle, float degree);

    private native void nSetHsvSaturation(final long handle, float degree);

    private native void nSetHsvValue(final long handle, float degree);

    //調哪個就設置哪個值
    private native void nSetPouch(final long handle, float degree);

    private native void nSetNasolabialFolds(final long handle, float degree);

    private native int nSetInputFlipY(final long handle, boolean isFilpY);

    //設置滤镜鲜明度
    private native void nSetFilterIntensity(final long handle, float degree);

    private native float nGetFilterIntensity(final long handle);

    private native void nSetFilterDirection(final long handle, boolean isWarm);

    //美妆
    private native void nSetEffect(final long handle, int type);

    private native void nSetFilter(final long handle, final String filterName);

    /**
     * Reads the flag set by the static initializer.
     */
    private static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    private native void nEnableFacePointDebug(final long handle, final boolean enableFacePointDebug, final boolean enableFaceMeshDebug, final boolean isPortrait);

    /**
     * 增加负片滤镜相关接口, 用于测试SVT/ASVT性能
     */
    private native void nSetAliNNNegative(final long handle, final boolean enable, final boolean useSVT, final boolean useASVT);

    /**
     * 功能：打开/关闭人脸点及面片的可视化, 用于Debug
     */
    public void enableFacePointDebug(final boolean enableFacePointDebug,
                                     final boolean enableFaceMeshDebug, final boolean isPortrait) {
        checkEngineReady();
        nEnableFacePointDebug(engineHandle, enableFacePointDebug, enableFaceMeshDebug, isPortrait);
    }

    /**
     * Forwards the three flags unchanged to the native side.
     */
    public void setAliNNNegative(final boolean enable, final boolean useSVT, final boolean useASVT) {
        checkEngineReady();
        nSetAliNNNegative(engineHandle, enable, useSVT, useASVT);
    }

    static {
        // Runs once when the class loads, before any constructor; the outcome is kept in the two
        // static fields.
        try {
            System.loadLibrary("alimedia");
            libraryLoaded = true;
        } catch (Throwable e) {
            Log.e(TAG, "Load AliMedia library error ", e);
            libraryLoadError = e;
            libraryLoaded = false;
        }
    }
}
