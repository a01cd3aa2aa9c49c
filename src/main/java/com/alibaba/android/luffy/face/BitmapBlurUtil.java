/*
 * Runs BitmapBlur2.fastBlur on a bitmap off the calling thread, using a pool from
 * ThreadPoolFactory and the application context, then hands the result to a callback on the UI
 * thread. The callback is the only way to receive the blurred bitmap, since makeBlur returns at
 * once.
 */
package com.alibaba.android.luffy.face;

import android.graphics.Bitmap;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.BitmapBlur2;
import com.alibaba.android.luffy.tools.UiThreads;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

public class BitmapBlurUtil {

    public interface BlurCallback {
        void onBlurBitmap(Bitmap bitmap);
    }

    public static void makeBlur(final Bitmap bitmap, final float radius, final BlurCallback callback) {
        ThreadPoolFactory.getMultiThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurBitmap = BitmapBlur2.fastBlur(RBApplication.getInstance(),
                        bitmap,
                        radius);
                // With a null callback the blur still runs, but its result is dropped.
                if (callback != null) {
                    UiThreads.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBlurBitmap(blurBitmap);
                        }
                    });
                }
            }
        });
    }
}
