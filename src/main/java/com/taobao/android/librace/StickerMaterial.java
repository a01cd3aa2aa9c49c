package com.taobao.android.librace;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Wraps a native sticker object. Its native pointer lives in handle2 and the engine pointer in
 * engine2, not in the inherited fields.
 */
public class StickerMaterial extends RaceHandle {

    public static final String TAG = "Sticker";

    private long engine2;
    private long handle2;


    /**
     * Only stores the engine pointer; no native sticker exists until an init method returns true.
     */
    public StickerMaterial(long engine) {
        this.engine2 = engine;
    }

    public void draw() {
        checkSticker();
        // Always asks the native side for debug drawing.
        nDraw(handle2, true);
    }

    public PointF getFollowAnchor() {
        checkSticker();
        float[] data = new float[2];
        nGetFollowAnchor(handle2, data);
        return new PointF(data[0], data[1]);
    }

    public Point getImageSize() {
        checkSticker();
        int[] data = new int[2];
        nGetImageSize(handle2, data);
        return new Point(data[0], data[1]);
    }

    public PointF getPosition() {
        checkSticker();
        // The native call fills a three-float array; only the first two values become the returned
        // point.
        float[] data = new float[3];
        nGetPosition(handle2, data);
        return new PointF(data[0], data[1]);
    }

    public float getRotation() {
        checkSticker();
        return nGetRotation(handle2);
    }

    public PointF getScale() {
        checkSticker();
        // Same three-float layout as getPosition; the third value is dropped.
        float[] data = new float[3];
        nGetScale(handle2, data);
        return new PointF(data[0], data[1]);
    }

    public boolean initWithImage(String imagePath) {
        // A single path is wrapped into a one-element list.
        return initWithImageList(new String[]{imagePath});
    }

    public boolean initWithImageList(String[] imagePathList) {
        // Any previous native sticker is released first, so re-initializing never keeps two alive.
        // Returns true only for a positive native pointer.
        removeAndRelease();
        // Image lists are always passed with resEncrypted set to false.
        handle2 = nInitWithImages(engine2, imagePathList, false);
        return handle2 > 0;
    }

    /**
     * Defaults resEncrypted to true; use the two-argument overload for plain resources.
     */
    public boolean initWithPath(String path) {
        removeAndRelease();
        handle2 = nInitWithPath(engine2, path, true);
        return handle2 > 0;
    }

    public boolean initWithPath(String path, boolean resEncrypted) {
        removeAndRelease();
        handle2 = nInitWithPath(engine2, path, resEncrypted);
        return handle2 > 0;
    }

    @Override
    public void release() {
        // The native object is freed only while handle2 holds a sticker; the base release then sets
        // handle to -1.
        if (handle2 > 0) {
            nRelease(handle2);
            handle2 = 0;
        }
        super.release();
    }

    private void checkSticker() {
        if (handle2 <= 0) {
            throw new IllegalStateException("sticker not initialized");
        }
    }

    public void removeAndRelease() {
        release();
    }

    public void removeCamera() {
        checkSticker();
        nRemoveCamera(handle2);
    }


    public void setActive(boolean value) {
        checkSticker();
        nSetActive(handle2, value);
    }


    public void setCameraOrthographicOffCenter(float left, float right, float bottom, float top) {
        checkSticker();
        nSetCameraOrthographicOffCenter(handle2, left, right, bottom, top);
    }

    public void setFitMode(int mode) {
        checkSticker();
        nSetFitMode(handle2, mode);
    }

    public void useBuildInCamera() {
        checkSticker();
        // Unlike the other calls, this one also passes the engine pointer.
        nUseBuildInCamera(engine2, handle2);
    }

    public void setFollowEnable(boolean enable) {
        checkSticker();
        nSetFollowEnable(handle2, enable);
    }

    public void setPosition(float x, float y) {
        checkSticker();
        nSetPosition(handle2, x, y);
    }

    public void setPtsEnable(boolean enable) {
        checkSticker();
        nSetPtsEnable(handle2, enable);
    }

    public void setPtsRange(long ptsBegin, long ptsEnd) {
        checkSticker();
        nSetPtsRange(handle2, ptsBegin, ptsEnd);
    }

    public void setRotation(float r) {
        checkSticker();
        nSetRotation(handle2, r);
    }

    public void setScale(float x, float y) {
        checkSticker();
        nSetScale(handle2, x, y);
    }

    public void setVisiable(boolean flag) {
        checkSticker();
        nSetVisiable(handle2, flag);
    }


    public void update(float timeStamp) {
        checkSticker();
        nUpdate(handle2, timeStamp);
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
