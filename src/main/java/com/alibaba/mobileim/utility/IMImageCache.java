/*
 * Caches bitmaps under string keys in memory, through an LRU sized to an eighth of the heap, and
 * as compressed files in one folder, with one instance per folder path. getBitmap tries memory,
 * then decodes the key's file and puts it back in memory; putBitmap stores in memory first, then
 * writes the file.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.alibaba.mobileim.channel.util.WXUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The kit's image cache: decoded bitmaps in memory (an eighth of the heap) and the encoded
 * images as files in a folder, one cache per folder. A bitmap gone from memory is read back from
 * its file.
 */
public class IMImageCache {

    private static final Map<String, IMImageCache> sCaches = new HashMap<String, IMImageCache>();

    private final File mDir;
    private final LruCache<String, Bitmap> mMemoryCache;

    private IMImageCache(String dirPath) {
        mDir = new File(dirPath);
        // The budget is in kilobytes, so a 256 MB max heap gives 262144 KB / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Each bitmap is weighed in the same kilobytes, so a 1000 x 1000 ARGB_8888 bitmap
                // of 4,000,000 bytes counts 3906.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * The context is unused; the first call for a path creates its cache, and later calls share
     * it.
     */
    public static synchronized IMImageCache findOrCreateCache(Context context, String dirPath) {
        IMImageCache cache = sCaches.get(dirPath);
        if (cache == null) {
            cache = new IMImageCache(dirPath);
            sCaches.put(dirPath, cache);
        }
        return cache;
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        File file = fileOf(key);
        if (file.isFile()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryCache.put(key, bitmap);
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            // Bitmaps with alpha are written as PNG to keep transparency, the rest as JPEG at
            // quality 90.
            bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // the memory copy stays
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    private File fileOf(String key) {
        // Both lookup and write name the file by WXUtil.getMD5FileName of the key.
        return new File(mDir, WXUtil.getMD5FileName(key));
    }
}
