/*
 * Drives a native media engine that takes texture, bitmap or raw frame input, runs algorithms on
 * it and renders to an output texture. The configuration it forwards covers beauty parameters,
 * filters, bitmaps, materials and makeup. Whether the native library loaded is decided by
 * ObjectFactory.initialize when the class loads. The constructors refuse to build an engine if
 * that failed, and otherwise keep the handle returned by nInit. Most public methods check that
 * handle is positive and forward one native call with it, so the handle is the engine's state and
 * wrapper calls after release throw IllegalStateException. A frame typically enters through
 * setInputTexture, setInputBitMap or updateInputDataAndRunAlg, may receive face data through
 * updateFaceInfo, and is drawn by render or renderTexture.
 */
package com.taobao.android.librace;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.taobao.android.librace.exception.InitializationException;
import com.taobao.android.librace.jni.ObjectFactory;

import java.nio.ByteBuffer;

public class MediaChainEngine {
    public static final String TAG = "MediaChainEngine";
    /**
     * Created on the first setInputBitMap call and owned here; release frees it.
     */
    private Texture2D inputTexture;
    /**
     * Created on the first autoGenOutTexture call and reused after that; release frees it.
     */
    private Texture2D outTexture;
    /**
     * Native engine handle. It is positive while the engine is live, and release sets it to 0.
     */
    private long handle;
    /**
     * Evaluated once when the class is initialized, before any constructor can run.
     */
    public static boolean nativeLoaded = ObjectFactory.initialize();
    /**
     * Passed as the cause of the InitializationException thrown when nativeLoaded is false.
     */
    public static Throwable initError;

    /**
     * Guard run before native calls. It throws once release has zeroed the handle.
     */
    private void checkEngineState() {
        if (!isHandleValid()) {
            throw new IllegalStateException("race engine is illegal state");
        }
    }

    private boolean isHandleValid() {
        return handle > 0;
    }

    private static boolean isLibraryLoaded() {
        return nativeLoaded;
    }

    /**
     * Returns the raw handle, or 0 after release. The value can be passed to methods that take a
     * handle, such as convertNativeBufferToByteBuffer.
     */
    public long getEngineHandler() {
        return handle;
    }

    private native long nInit(AssetManager assetManager, boolean bUseCommonBeauty, boolean bUseSimpleSticker);

    /**
     * Throws if the library did not load or if nInit returns a handle of 0 or less, so a
     * constructed engine always starts with a positive handle.
     */
    public MediaChainEngine(Context context, boolean bUseFaceDetector) throws InitializationException {
        if (!isLibraryLoaded()) {
            throw new InitializationException(initError);
        }
        //默认不使用common 美颜效果程序，使用详细美颜效果
        this.handle = nInit(context.getAssets(), false, bUseFaceDetector);
        if (!isHandleValid()) {
            throw new InitializationException("race engine initialize failure");
        }
    }

    /**
     * Same checks as the two-argument constructor, but the caller chooses bUseCommonBeauty.
     */
    public MediaChainEngine(Context context, boolean bUseCommonBeauty, boolean bUseFaceDetector) throws InitializationException {
        if (!isLibraryLoaded()) {
            throw new InitializationException(initError);
        }
        this.handle = nInit(context.getAssets(), bUseCommonBeauty, bUseFaceDetector);
        if (!isHandleValid()) {
            throw new InitializationException("race engine initialize failure");
        }
    }

    private native void nResetAllGLState(long handle);

    public void resetAllGLState() {
        checkEngineState();
        nResetAllGLState(handle);
    }

    private native void nSetRenderAndFaceFlip(long handle, int flip, int faceflip);

    public void setRenderAndFaceFlip(int flip, int faceflip) {
        checkEngineState();
        nSetRenderAndFaceFlip(handle, flip, faceflip);
    }

    private native void nSetOutputRect(long handle, int x, int y, int width, int height);

    public void setOutputRect(int x, int y, int width, int height) {
        checkEngineState();
        nSetOutputRect(handle, x, y, width, height);
    }

    private native void nEnableBeautyType(long handle, int type, boolean enable, boolean beautyTypeShared);

    /**
     * Shorthand for the three-argument form with beautyTypeShared set to false.
     */
    public void enableBeautyType(int type, boolean enable) {
        enableBeautyType(type, enable, false);
    }

    public void enableBeautyType(int type, boolean enable, boolean beautyTypeShared) {
        checkEngineState();
        nEnableBeautyType(handle, type, enable, beautyTypeShared);
    }

    private native void nSetBeautyParams(long handle, int index, float value);

    public void setBeautyParam(int index, float value) {
        checkEngineState();
        nSetBeautyParams(handle, index, value);
    }

    private native float nGetBeautyParams(long handle, int index);

    public float getBeautyParam(int index) {
        checkEngineState();
        return nGetBeautyParams(handle, index);
    }

    private native void nSetFilter(long handle, String path, boolean isCubeLut);

    /**
     * Passes false for isCubeLut; use the two-argument form for a cube LUT.
     */
    public void setFilter(String path) {
        checkEngineState();
        nSetFilter(handle, path, false);
    }

    public void setFilter(String path, boolean isCubeLut) {
        checkEngineState();
        nSetFilter(handle, path, isCubeLut);
    }

    private native void nSetEffect(long handle, int index);

    public void setEffect(int index) {
        checkEngineState();
        nSetEffect(handle, index);
    }

    private native void nRemoveAllBitmap(long handle);

    public void removeAllBitmap() {
        checkEngineState();
        nRemoveAllBitmap(handle);
    }

    private native void nRemoveBitmap(long handle, String id);

    public void removeBitmap(String id) {
        checkEngineState();
        nRemoveBitmap(handle, id);
    }

    private native void nSetBitmap(long handle, Bitmap bitmap, String id, float cx, float cy, float width, float height);

    /**
     * id is the same key that removeBitmap and isBitmapExit take.
     */
    public void setBitmap(Bitmap bitmap, String id, float cx, float cy, float width, float height) {
        checkEngineState();
        nSetBitmap(handle, bitmap, id, cx, cy, width, height);
    }

    private native void nSetBitmapByFilePath(long handle, String id, String path, float cx, float cy, float width, float height);

    public void setBitmapByFilePath(String id, String path, float cx, float cy, float width, float height) {
        checkEngineState();
        nSetBitmapByFilePath(handle, id, path, cx, cy, width, height);
    }


    private native void nSetAlgResourcePath(long handle, int type, String path);

    public void setAlgResourcePath(int type, String path) {
        checkEngineState();
        nSetAlgResourcePath(handle, type, path);
    }

    private native void nSetAlgFrameInterval(long handle, int type, int interval);

    public void setAlgFrameInterval(int type, int interval) {
        checkEngineState();
        nSetAlgFrameInterval(handle, type, interval);
    }

    private native void nUpdateInputTextureId(long handle, int textureId);

    /**
     * Sets only the texture id; setInputTexture also passes the size and the OES flag.
     */
    public void updateInputTexture(int textureId) {
        checkEngineState();
        nUpdateInputTextureId(handle, textureId);
    }

    private native void nUpdateOutTexture(long handle, int textureId, int texType, int rotation);

    public void updateOutTexture(int textureId, int type, int rotation) {
        checkEngineState();
        nUpdateOutTexture(handle, textureId, type, rotation);
    }

    private native int nAutoGenOutTexture(long handle);

    /**
     * Asks native code for an output texture id and size, then initializes one shared Texture2D
     * with them. The same object is returned on every call, so a reference kept from an earlier
     * call sees the new id and size.
     */
    public Texture2D autoGenOutTexture() {
        checkEngineState();
        int textureId = nAutoGenOutTexture(handle);
        if (outTexture == null) {
            outTexture = new Texture2D(handle);
        }
        // nGetOutSize fills this two-element array, and its two values go to init in order.
        int[] outSize = new int[2];
        nGetOutSize(handle, outSize);
        outTexture.init(textureId, outSize[0], outSize[1], false);
        return outTexture;
    }

    private native void nGetOutSize(long handle, int[] outSize);

    private native void nRemoveOutTexture(long handle);

    public void removeOutTexture() {
        checkEngineState();
        nRemoveOutTexture(handle);
    }

    private native void nSetOutputNV12Data(long handle);

    public void setOutputNV12Data() {
        checkEngineState();
        nSetOutputNV12Data(handle);
    }

    private native boolean nIsOutputNV12Data(long handle);

    public boolean isOutputNV12Data() {
        checkEngineState();
        return nIsOutputNV12Data(handle);
    }

    private native void nUpdateInputDataAndRunAlg(long handle, byte[] data, int dataType, int width,
                                           int height, int stride, int rotation, int renderflip, int faceflip);

    public void updateInputDataAndRunAlg(byte[] data, int dataType, int width,
                                  int height, int stride, int rotation, int renderflip, int faceflip) {
        checkEngineState();
        nUpdateInputDataAndRunAlg(handle, data, dataType, width, height, stride, rotation, renderflip, faceflip);
    }

    private native void nUpdateFaceInfo(long handle, long data, int width,
                                        int height, int i);

    public void updateFaceInfo(long data, int width,
                               int height, int i) {
        checkEngineState();
        nUpdateFaceInfo(handle, data, width, height, i);
    }

    private native void nUpdateFaceInfoByteBuffer(long handle, ByteBuffer buffer, int width,
                                                  int height);

    public void updateFaceInfoByteBuffer(ByteBuffer buffer, int width,
                                         int height) {
        checkEngineState();
        nUpdateFaceInfoByteBuffer(handle, buffer, width, height);
    }

    private native void nEnableFacePointDebug(long handle, boolean enable);

    public void enableFacePointDebug(boolean enable) {
        checkEngineState();
        nEnableFacePointDebug(handle, enable);
    }

    /**
     * Unlike the wrapped methods, this native method is public and runs no state check.
     */
    public native void conventNativeFaceInfo(long handle, int facecount, int pointcount, int width, int height, float widthratio, float heightratio);

    /**
     * Convenience form that passes 0 as the last argument of nUpdateFaceInfo.
     */
    public void updateFaceInfo(long data, int width,
                               int height) {
        checkEngineState();
        nUpdateFaceInfo(handle, data, width, height, 0);
    }

    public boolean addMaterial(String path) {
        checkEngineState();
        return nAddMaterial(handle, path);
    }

    public boolean removeMaterial(String path) {
        checkEngineState();
        return nRemoveMaterial(handle, path);
    }

    public boolean isEffectExit(int effectType) {
        checkEngineState();
        return nIsEffectExit(handle, effectType);
    }

    public boolean isBitmapExit(String id) {
        checkEngineState();
        return nIsBitmapExit(handle, id);
    }

    public void enableEffect(int effectType, boolean enabled) {
        checkEngineState();
        nEnableEffect(handle, effectType, enabled);
    }

    public boolean isEffectEnable(int effectType) {
        checkEngineState();
        return nIsEffectEnable(handle, effectType);
    }

    private native boolean nIsBitmapExit(long handle, String id);

    private native boolean nRemoveMaterial(long handle, String path);

    private native boolean nAddMaterial(long handle, String path);

    private native void nEnableEffect(long handle, int effectType, boolean enabled);

    private native boolean nIsEffectEnable(long handle, int effectType);

    private native boolean nIsEffectExit(long handle, int effectType);

    private native void nSetScreenViewport(long handle, int x, int y, int width, int height);

    public void setScreenViewport(int x, int y, int width, int height) {
        checkEngineState();
        nSetScreenViewport(handle, x, y, width, height);
    }

    private native void nResetSize(long handle, int width, int height);

    public void resetSize(int width, int height) {
        checkEngineState();
        nResetSize(handle, width, height);
    }

    private native void nSetInputFlip(long handle, int flip);

    public void setInputFlip(int flip) {
        checkEngineState();
        nSetInputFlip(handle, flip);
    }

    /**
     * Public native method, callable without the state check that setInputTexture adds.
     */
    public native void nSetInputTexture(long handle, int textureId, int width, int height,
                                         boolean isOes);

    public void setInputTexture(int textureId, int width, int height,
                                boolean isOes) {
        checkEngineState();
        nSetInputTexture(handle, textureId, width, height, isOes);
    }

    private native void nRelease(long handle);

    /**
     * A second call finds the handle at 0 and does nothing. Textures built with this handle are
     * released first, while the handle is still valid. Then the native engine is freed and the
     * handle cleared, so later wrapper calls throw IllegalStateException.
     */
    public void release() {
        if (isHandleValid()) {
            if (inputTexture != null) {
                inputTexture.release();
                inputTexture = null;
            }
            if (outTexture != null) {
                outTexture.release();
                outTexture = null;
            }
            nRelease(handle);
            handle = 0;
        }
    }

    private native void nRender(long handle);

    public void render() {
        checkEngineState();
        nRender(handle);
    }

    private native void nUpdateOesTextureMatrix(long handle, float[] matrix);

    public void updateInputMatrix(float[] matrix) {
        checkEngineState();
        nUpdateOesTextureMatrix(handle, matrix);
    }

    /**
     * Equivalent to updateInputMatrix followed by render, with a single state check.
     */
    public void renderTexture(float[] matrix) {
        checkEngineState();
        nUpdateOesTextureMatrix(handle, matrix);
        nRender(handle);
    }

    private native void nUpdateFaceShape(long handle, int index, float value);

    public void updateFaceShape(int index, float value) {
        checkEngineState();
        nUpdateFaceShape(handle, index, value);
    }

    private native void nRunAlg(long handle);

    public void runAlg() {
        checkEngineState();
        nRunAlg(handle);
    }

    private native void nSetCurrentPts(long handle, long pts);

    public void setCurrentPts(long pts) {
        checkEngineState();
        nSetCurrentPts(handle, pts);
    }

    private static native void nConvertNativeBufferToByteBuffer(ByteBuffer buffer, long handle, long
        frameid, int width, int height, boolean isPortrait);

    /**
     * Static and unchecked: it takes the engine handle as an argument, needs no instance and runs
     * no state check.
     */
    public static void convertNativeBufferToByteBuffer(ByteBuffer buffer, long handle, long
        frameid, int width, int height, boolean isPortrait) {
        nConvertNativeBufferToByteBuffer(buffer, handle, frameid, width, height, isPortrait);

    }

    /**
     * Copies the bitmap's pixels into a buffer of exactly getByteCount bytes and passes its
     * backing array with data type 2, stride 0 and no rotation or flips. For example, a 100 by 50
     * ARGB_8888 bitmap gives 100 × 50 × 4 = 20000 bytes.
     */
    public void updateInputDataAndRunAlg(Bitmap bitmap) {
        checkEngineState();
        // ByteBuffer.allocate returns an array-backed buffer, so array() below can return its
        // contents.
        ByteBuffer buf = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buf);
        updateInputDataAndRunAlg(buf.array(), 2, bitmap.getWidth(), bitmap.getHeight(), 0, 0, 0, 0);
    }

    /**
     * The first call creates the input texture from the bitmap, registers it with the engine as a
     * non-OES texture of the bitmap's size, and resets the input, render and face flips to 0.
     * Later calls only refresh the texture contents through updateWithBitmap and pass no new
     * dimensions to the engine.
     */
    public void setInputBitMap(Bitmap bitmap) {
        checkEngineState();
        if (inputTexture == null) {
            inputTexture = new Texture2D(handle);
            inputTexture.initWithBitmap(bitmap);
            nSetInputTexture(handle, inputTexture.getTextureId(), bitmap.getWidth(), bitmap.getHeight(), false);
            setInputFlip(0);
            setRenderAndFaceFlip(0, 0);
        } else {
            inputTexture.updateWithBitmap(bitmap);
        }
    }

    private native void nSetMakeupImage(long handle, int index, String[] paths, int type, int flip);

    /**
     * Like the other setters here, this checks only the handle. No argument is validated on the
     * Java side before it is forwarded.
     */
    public void setMakeupImage(int index, String[] paths, int type, int flip) {
        checkEngineState();
        nSetMakeupImage(handle, index, paths, type, flip);
    }

    private native void nSetAliNNNegative(long handle, boolean bUseAliSensitiveWord, boolean bUseAliNN, boolean withLog);

    public void setAliNNNegative(boolean bUseAliSensitiveWord, boolean bUseAliNN, boolean withLog) {
        checkEngineState();
        nSetAliNNNegative(handle, bUseAliSensitiveWord, bUseAliNN, withLog);
    }

    private native void nSetMakeupAlpha(long handle, int index, float alpha, float makeup_alpha);

    public void setMakeupAlpha(int index, float alpha, float makeup_alpha) {
        checkEngineState();
        nSetMakeupAlpha(handle, index, alpha, makeup_alpha);
    }

    private native void nSetFaceShapeClipEdge(long handle, int value);

    public void setFaceShapeClipEdge(int value) {
        checkEngineState();
        nSetFaceShapeClipEdge(handle, value);
    }
}
