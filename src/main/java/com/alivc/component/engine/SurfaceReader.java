/*
 * Bridges an Android ImageReader to native code. Native code draws into the Surface returned by
 * getSurface. Each frame that lands in the reader is passed, on a dedicated background thread, to
 * the native reader created in the constructor. Frames in format 1 go over as one RGBA plane with
 * its row stride, and any other format goes over as an array of plane buffers. Native code
 * registers its consumer through setBufferCallback and must call release to close the reader, stop
 * the thread and free the native handle.
 */
package com.alivc.component.engine;

import android.annotation.TargetApi;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

@TargetApi(19)
public class SurfaceReader {

    private static final String TAG = "render_engine";

    private ImageReader mReader;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;

    /**
     * Handle returned by nativeInitialize, passed to every native call and reset to 0 by release.
     */
    private long mNativeReader = 0;

    private native long nativeInitialize();
    private native void nativeRelease(long nativeReader);
    private native void nativeSetBufferCallback(long nativeReader, long callback);
    private native void nativeWriteRGBABuffer(long nativeReader, int rowStride, int width, int height, long pts, ByteBuffer buffer);
    private native void nativeWriteYUV420Buffer(long nativeReader, int width, int height, long pts, ByteBuffer[] buffers);

    public SurfaceReader(int width, int height) {
        // format 1 is RGBA_8888
        this(width, height, 1, 10);
    }

    /**
     * Starts the background thread first so the listener has a looper to run on. maxImage caps how
     * many frames may be acquired and not yet closed at once.
     */
    public SurfaceReader(int width, int height, int format, int maxImage) {
        mBackgroundThread = new HandlerThread("SurfaceReader");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

        mReader = ImageReader.newInstance(width, height, format, maxImage);
        mReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        // Created last, so a frame arriving before this line would reach native code with handle
        // 0.
        mNativeReader = nativeInitialize();
    }

    @CalledByNative
    public Surface getSurface() {
        if (mReader != null) {
            return mReader.getSurface();
        }
        return null;
    }

    /**
     * Closes the reader and stops the thread before freeing the native handle, so in-flight frame
     * callbacks finish first.
     */
    @CalledByNative
    public void release() {
        if (mReader != null) {
            mReader.close();
        }
        mReader = null;

        mOnImageAvailableListener = null;

        // quitSafely lets already-queued callbacks run; join then waits for the thread to exit. If
        // the wait is interrupted, the thread and handler fields keep their values, but the native
        // release below still runs.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            Log.d(TAG, "setting background handler to null");
            mBackgroundHandler = null;
            Log.d(TAG, "background handler is now null");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        nativeRelease(mNativeReader);
        mNativeReader = 0;
    }

    @CalledByNative
    public void setBufferCallback(long callback) {
        nativeSetBufferCallback(mNativeReader, callback);
    }

    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage drops older queued frames, so only the newest frame is forwarded
            // when callbacks fall behind.
            Image image = reader.acquireLatestImage();
            if (image == null) return;
            Log.d(TAG, "image width " + image.getWidth() + " height " + image.getHeight() + " format " + image.getFormat() +
                        " pts " + image.getTimestamp());
            // format 1 is RGBA_8888, everything else is handled as planar YUV
            if (image.getFormat() == 1) {
                // The row stride is passed because rows may be padded past width times 4 bytes.
                // The timestamp is divided by 1000, turning nanoseconds into microseconds, e.g.
                // 33,366,000 becomes 33,366.
                nativeWriteRGBABuffer(mNativeReader, image.getPlanes()[0].getRowStride(), image.getWidth(), image.getHeight(),
                        image.getTimestamp() / 1000, image.getPlanes()[0].getBuffer());
            } else {
                // Each plane's buffer is forwarded in plane order.
                ByteBuffer[] buffers = new ByteBuffer[image.getPlanes().length];
                for (int i = 0; i < buffers.length; i++) {
                    buffers[i] = image.getPlanes()[i].getBuffer();
                }
                nativeWriteYUV420Buffer(mNativeReader, image.getWidth(), image.getHeight(), image.getTimestamp()/1000, buffers);
            }
            // Closing returns the buffer to the reader; without it, acquisitions stop once
            // maxImage frames are outstanding.
            image.close();
        }
    };
}
