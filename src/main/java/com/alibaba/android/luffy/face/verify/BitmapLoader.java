/*
 * Decodes local image files off the caller's thread, downscaled by the requested width, and keeps
 * them in a memory-bounded LRU cache held by one shared instance. loadNativeImage returns a cached
 * bitmap at once. On a miss it returns null, decodes on a single worker thread, posts the result
 * to a Handler on the caller's thread for the listener, and then caches it. Cache budget and entry
 * sizes are both counted in kilobytes.
 */
package com.alibaba.android.luffy.face.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载工具类
 *
 */
public class BitmapLoader {

    public interface OnImageLoadedListener {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private static BitmapLoader instance = new BitmapLoader();

    private ExecutorService executor;
    private LruCache<String, Bitmap> bitmapCache;

    private BitmapLoader() {
        executor = Executors.newFixedThreadPool(1);
        // The heap limit in kilobytes, of which a quarter goes to the cache. For example, 262144
        // KB gives a 65536 KB budget.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 4;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry weight is in KB to match the budget's unit: a 1000-row bitmap with 4000
                // bytes per row weighs 3906.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Keeps the first bitmap stored for a path and skips null results from failed decodes.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        if (getCachedBitmap(path) == null && bitmap != null) {
            bitmapCache.put(path, bitmap);
        }
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Only the requested width is used as the limit for both sides
        if (reqWidth == 0) {
            return 1;
        }

        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        // With reqWidth 1000, a 4000x3000 image gives scales 4 and 3, so 3. A 400x1200 image gives
        // 0 and 1, so 0, which BitmapFactory treats as 1.
        if (height > reqWidth || width > reqWidth) {
            final int x_scale = Math.round((float) width / (float) reqWidth);
            final int y_scale = Math.round((float) height / (float) reqWidth);

            // Choose the smaller ratio of the two sides as inSampleSize value
            inSampleSize = x_scale < y_scale ? x_scale : y_scale;
        }
        return inSampleSize;
    }

    /**
     * sd卡解析图片
     *
     * @param path 文件路径
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 计算inSampleSize值，不读取图片
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes pixels at 1/inSampleSize per side and yields null if the file
        // can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap getCachedBitmap(String path) {
        return bitmapCache.get(path);
    }

    /**
     * Recreates the instance only if the static field was cleared, since it is already set when
     * the class loads.
     */
    public synchronized static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }

        return instance;
    }

    public Bitmap loadNativeImage(final String path, final Point point,
            final OnImageLoadedListener listener) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap b = getCachedBitmap(path);

        // The no-argument Handler binds to the calling thread's Looper, so callers need a Looper
        // thread, and the listener runs on it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onImageLoader((Bitmap) msg.obj, path);
            }
        };

        // The listener fires only on a cache miss; a hit is reported solely through the return
        // value.
        if (b == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null point passes width 0, which makes calculateInSampleSize return 1, so
                    // the image decodes at full size.
                    Bitmap b = decodeSampledBitmap(path, point == null ? 0 : point.x,
                            point == null ? 0 : point.y);
                    Message msg = handler.obtainMessage();
                    msg.obj = b;
                    handler.sendMessage(msg);
                    // Caching runs after the message is sent, so another call for the same path
                    // before this point decodes again.
                    cacheBitmap(path, b);
                }
            });
        }
        return b;
    }

}
