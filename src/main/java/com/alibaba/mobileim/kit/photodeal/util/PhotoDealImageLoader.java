package com.alibaba.mobileim.kit.photodeal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes the picture to edit off the main thread, no larger than twice its view, and keeps it
 * for the editor's view to take.
 */
public class PhotoDealImageLoader {

    public interface LoadListener {
        void onStart();

        void onEnd();
    }

    private static final PhotoDealImageLoader sInstance = new PhotoDealImageLoader();

    private final Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

    public static PhotoDealImageLoader getInstance() {
        return sInstance;
    }

    public void loadBitmap(final String path, final View view, final LoadListener listener) {
        listener.onStart();
        new Thread() {
            @Override
            public void run() {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                int maxSide = 2 * Math.max(view.getWidth(), view.getHeight());
                int sample = 1;
                while (maxSide > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                options.inMutable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                synchronized (mBitmaps) {
                    if (bitmap != null) {
                        mBitmaps.put(path, bitmap);
                    }
                }
                listener.onEnd();
            }
        }.start();
    }

    /** The decoded picture of the path, handed over once; null when none was loaded. */
    public Bitmap takeBitmap(String path) {
        synchronized (mBitmaps) {
            return mBitmaps.remove(path);
        }
    }
}
