/*
 * Drives one native sticker object from Java. Each init method frees any sticker already held,
 * asks native code for a new one against the stored engine pointer, and reports success when the
 * returned pointer is positive. Every getter and setter first calls checkSticker, then forwards
 * stickerHandle to a matching native method. Getters hand native code a fresh array to fill and
 * build a Point or PointF from its first two entries. release frees the native sticker and zeroes
 * stickerHandle, after which an init call can reuse the same object.
 */
package com.taobao.android.librace;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Wraps a native sticker object. Its native pointer lives in stickerHandle and the engine pointer in
 * stickerEngine, not in the inherited fields.
 */
public class StickerMaterial extends RaceHandle {

    public static final String TAG = "Sticker";

    /**
     * Set once by the constructor and left untouched by release, so a released sticker can be
     * re-initialised against the same engine.
     */
    private long stickerEngine;
    /**
     * Zero before the first init and after release, and positive while a native sticker is held; a
     * failed init leaves the non-positive value native code returned, so checkSticker keeps
     * throwing.
     */
    private long stickerHandle;


    public StickerMaterial(long engine) {
        this.stickerEngine = engine;
    }

    public void draw() {
        checkSticker();
        // The debug-draw flag is always passed as true here.
        nDraw(stickerHandle, true);
    }

    public PointF getFollowAnchor() {
        checkSticker();
        float[] data = new float[2];
        // Native code fills data in place; index 0 becomes x and index 1 becomes y.
        nGetFollowAnchor(stickerHandle, data);
        return new PointF(data[0], data[1]);
    }

    public Point getImageSize() {
        checkSticker();
        int[] data = new int[2];
        nGetImageSize(stickerHandle, data);
        return new Point(data[0], data[1]);
    }

    public PointF getPosition() {
        checkSticker();
        // Three floats are handed to native code but only the first two reach the PointF; the
        // third is discarded, and getScale does the same.
        float[] data = new float[3];
        nGetPosition(stickerHandle, data);
        return new PointF(data[0], data[1]);
    }

    public float getRotation() {
        checkSticker();
        return nGetRotation(stickerHandle);
    }

    public PointF getScale() {
        checkSticker();
        float[] data = new float[3];
        nGetScale(stickerHandle, data);
        return new PointF(data[0], data[1]);
    }

    public boolean initWithImage(String imagePath) {
        // Wrapping the path in a one-element array routes it through initWithImageList, including
        // the release of any earlier sticker.
        return initWithImageList(new String[]{imagePath});
    }

    public boolean initWithImageList(String[] imagePathList) {
        // Releasing first keeps the earlier native sticker from being lost when stickerHandle is
        // overwritten below.
        removeAndRelease();
        // Image lists are always loaded with resEncrypted set to false.
        stickerHandle = nInitWithImages(stickerEngine, imagePathList, false);
        return stickerHandle > 0;
    }

    public boolean initWithPath(String path) {
        removeAndRelease();
        // This overload always passes true for resEncrypted; use the two-argument form to load
        // with false.
        stickerHandle = nInitWithPath(stickerEngine, path, true);
        return stickerHandle > 0;
    }

    public boolean initWithPath(String path, boolean resEncrypted) {
        removeAndRelease();
        stickerHandle = nInitWithPath(stickerEngine, path, resEncrypted);
        return stickerHandle > 0;
    }

    @Override
    public void release() {
        // The native object is freed only while stickerHandle holds a sticker; the base release then sets
        // handle to -1.
        if (stickerHandle > 0) {
            nRelease(stickerHandle);
            stickerHandle = 0;
        }
        super.release();
    }

    private void checkSticker() {
        // Zero and negative values both count as not initialised, which covers a fresh object, a
        // released one and a failed init.
        if (stickerHandle <= 0) {
            throw new IllegalStateException("sticker not initialized");
        }
    }

    public void removeAndRelease() {
        // Same effect as release; the object stays usable through a later init call.
        release();
    }

    public void removeCamera() {
        checkSticker();
        nRemoveCamera(stickerHandle);
    }


    public void setActive(boolean value) {
        checkSticker();
        nSetActive(stickerHandle, value);
    }


    public void setCameraOrthographicOffCenter(float left, float right, float bottom, float top) {
        checkSticker();
        nSetCameraOrthographicOffCenter(stickerHandle, left, right, bottom, top);
    }

    public void setFitMode(int mode) {
        checkSticker();
        nSetFitMode(stickerHandle, mode);
    }

    public void useBuildInCamera() {
        checkSticker();
        // Unlike the other setters, this one also passes the engine pointer to native code.
        nUseBuildInCamera(stickerEngine, stickerHandle);
    }

    public void setFollowEnable(boolean enable) {
        checkSticker();
        nSetFollowEnable(stickerHandle, enable);
    }

    public void setPosition(float x, float y) {
        checkSticker();
        nSetPosition(stickerHandle, x, y);
    }

    public void setPtsEnable(boolean enable) {
        checkSticker();
        nSetPtsEnable(stickerHandle, enable);
    }

    public void setPtsRange(long ptsBegin, long ptsEnd) {
        checkSticker();
        // Both bounds go to native code unchanged; no ordering between ptsBegin and ptsEnd is
        // checked here.
        nSetPtsRange(stickerHandle, ptsBegin, ptsEnd);
    }

    public void setRotation(float r) {
        checkSticker();
        nSetRotation(stickerHandle, r);
    }

    public void setScale(float x, float y) {
        checkSticker();
        nSetScale(stickerHandle, x, y);
    }

    public void setVisiable(boolean flag) {
        checkSticker();
        nSetVisiable(stickerHandle, flag);
    }


    public void update(float timeStamp) {
        checkSticker();
        nUpdate(stickerHandle, timeStamp);
    }

    private native long nInitWithPath(long engine, String path, boolean resEncrypted);

    private native long nInitWithImages(long engine, String[] imageList, boolean resEncrypted);

    private native void nRelease(long handle);

    private native void nAddToEngine(long handle, long engineHandle, int idx);

    private native void nSetActive(long handle, boolean active);

    private native void nRemoveFromEngine(long handle, long engineHandle);

    private native void nUpdate(long handle, float time);

    private native void nDraw(long handle, boolean bDebugDraw);

    //设置位置参数
    private native void nSetPosition(long handle, float x, float y);

    private native void nSetRotation(long handle, float rotation);

    private native void nSetScale(long handle, float x, float y);

    private native void nSetVisiable(long handle, boolean visiable);

    private native float nGetRotation(long handle);

    private native void nGetPosition(long handle, float[] floats);

    private native void nGetScale(long handle, float[] floats);

    private native void nSetPtsEnable(long handle, boolean enable);

    private native void nSetPtsRange(long handle, long beginPts, long endPts);

    private native void nGetFollowAnchor(long handle, float[] anchor);

    private native void nGetImageSize(long handle, int[] nums);

    private native void nSetFollowEnable(long handle, boolean enable);

    private native void nSetFitMode(long handle, int mode);

    private native void nSetCameraOrthographicOffCenter(long handle, float left, float right, float bottom, float top);

    private native void nRemoveCamera(long handle);

    private native void nUseBuildInCamera(long engine, long handle);
}
