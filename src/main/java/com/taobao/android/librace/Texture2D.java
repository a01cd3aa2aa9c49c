/*
 * Pairs an OpenGL ES texture name with a native texture object created against engine.
 * init(boolean) generates a texture this object owns, while the four-argument init wraps a
 * caller's id and marks it not owned; both release whatever was held first. target records
 * GL_TEXTURE_2D or the external OES target and is where updateWithBitmap uploads. Readback runs
 * getSize, readToByteBuffer, readToBitmap and then saveToFile. The GL calls need a current GL
 * context on the calling thread.
 */
package com.taobao.android.librace;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Texture2D extends RaceHandle {

    public static final String TAG = "Sticker";

    /**
     * Decides whether release deletes the GL texture: true after init(boolean), false after the
     * shared-id init, and setOwn can change it at any time.
     */
    private boolean own = true;
    private int textureId = -1;
    private int target = -1;

    public Texture2D(long engine) {
        this.engine = engine;
    }

    public void active(int textureUnit) {
        checkValid();
        nActive(handle, textureUnit);
    }

    public Point getSize() {
        checkValid();
        int[] values = new int[2];
        nGetSize(handle, values);
        Point size = new Point();
        size.set(values[0], values[1]);
        return size;
    }

    public int getTextureId() {
        return textureId;
    }

    public boolean init(boolean external) {
        // Releasing first deletes an earlier owned texture and frees the earlier native object
        // before the fields are overwritten.
        release();

        int[] t = new int[1];
        GLES20.glGenTextures(1, t, 0);
        target = GLES20.GL_TEXTURE_2D;
        if (external) {
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        textureId = t[0];
        handle = nInit(engine, textureId, external);
        own = true;
        // If nInit fails, handle stays non-positive so checkValid throws, yet textureId is kept
        // with own true, so the next release still deletes the generated texture.
        return handle > 0;
    }

    /**
     * 纹理id 共享的
     */
    public boolean init(int id, int w, int h, boolean external) {
        release();

        int target = GLES20.GL_TEXTURE_2D;
        if (external) {
            target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        }
        textureId = id;

        this.target = target;
        handle = nInit(engine, id, external);
        own = false;
        // No pixels are uploaded in this path, so width and height come from the caller and are
        // stored on the native object.
        nSetSize(handle, w, h);
        return handle > 0;
    }

    public boolean initWithBitmap(Bitmap bitmap) {
        boolean initialized = init(false);
        if (!initialized) {
            return false;
        }

        return updateWithBitmap(bitmap);
    }

    public boolean isOwn() {
        return own;
    }

    public Bitmap readToBitmap() {
        checkValid();
        Point p = getSize();
        // Passing null makes readToByteBuffer allocate a buffer of exactly width * height * 4
        // bytes.
        ByteBuffer buffer = readToByteBuffer(null);
        Bitmap b = Bitmap.createBitmap(p.x, p.y, Bitmap.Config.ARGB_8888);
        b.copyPixelsFromBuffer(buffer);
        return b;
    }

    public ByteBuffer readToByteBuffer(ByteBuffer container) {
        checkValid();
        Point p = getSize();
        int width = p.x;
        int height = p.y;
        int size = width * height * 4;
        // A caller's buffer is reused only when its capacity equals the exact byte count; for
        // 640x480 that is 1,228,800, and any other capacity gets a new direct buffer.
        if (container == null || size != container.capacity()) {
            container = ByteBuffer.allocateDirect(size);
        }
        container.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) container).rewind();
        // The pixel read sits between nBeginRead and nEndRead on the same handle; keep that
        // pairing when changing this method.
        nBeginRead(handle);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, container);
        nEndRead(handle);
        ((Buffer) container).rewind();
        return container;
    }

    @Override
    public void release() {
        if (own) {
            if (textureId > 0) {
                TextureUtil.deleteTexture(textureId);
                textureId = -1;
            }
        }
        // The native object is freed only while both pointers are positive; the base release then
        // sets handle to -1 but keeps engine, so init can run again.
        if (isValid()) {
            nRelease(handle);
        }
        super.release();
    }

    public boolean saveToFile(String filePath, Bitmap.CompressFormat format, int quality) {
        // readToBitmap sits outside the try, so its IllegalStateException on an invalid handle
        // reaches the caller instead of returning false.
        Bitmap bitmap = readToBitmap();
        if (bitmap == null) {
            return false;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                boolean delete = file.delete();
                if (!delete) {
                    Log.e(TAG, "delete() FAIL:" + file.getAbsolutePath());
                }
            }
            // For a bare file name getParentFile returns null, and the resulting
            // NullPointerException is caught, so the method returns false.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            boolean createSuc = file.createNewFile();
            if (!createSuc) {
                Log.e(TAG, "createNewFile() FAIL:" + file.getAbsolutePath());
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            // For PNG the quality argument is ignored by Bitmap.compress; the bitmap is recycled
            // right after because readToBitmap made it just for this call.
            bitmap.compress(format, quality, bos);
            bitmap.recycle();
            fileOutputStream.flush();
            bos.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setOwn(boolean own) {
        this.own = own;
    }

    public boolean updateWithBitmap(Bitmap bitmap) {
        checkValid();

        active(0);
        // A zero width or height returns false with nothing uploaded, though the texture has
        // already been activated.
        if (bitmap.getWidth() * bitmap.getHeight() == 0) {
            return false;
        }
        GLUtils.texImage2D(target, 0, bitmap, 0);
        nSetSize(handle, bitmap.getWidth(), bitmap.getHeight());
        return true;
    }

    private native long nInit(long engine, int textureId, boolean external);

    private native void nSetSize(long handle, int width, int height);

    private native void nGetSize(long handle, int[] size);

    private native void nActive(long handle, int textureUnit);

    private native void nRelease(long handle);

    private native void nBeginRead(long handle);

    private native void nEndRead(long handle);
}
