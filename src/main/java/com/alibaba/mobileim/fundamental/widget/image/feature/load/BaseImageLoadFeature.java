/*
 * Loads the host's image from mImageUrl. load shows the place-holder and, for a non-empty url,
 * decodes a Bitmap on a shared two-thread pool, then posts back to the main thread to show it or
 * to fail. Every load and every release increments mLoadSerial. A posted result is applied only if
 * its serial is still current and the host is unchanged, so a slow earlier load cannot overwrite a
 * newer url or a released view. pause blocks new loads until resume, which, like restore and
 * setImageUrl, starts a load of the current url.
 */
package com.alibaba.mobileim.fundamental.widget.image.feature.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the host's image from a url: shows the place-holder, decodes the image off the main
 * thread (http(s) urls over the network, file urls and paths from disk), then shows it, or the
 * error image, and tells the listeners. Release drops the image; restore loads it again.
 */
public class BaseImageLoadFeature extends AbsFeature<ImageView> {

    /** Load failed: no url, or the image could not be read or decoded. */
    public static final int ERROR_LOAD = -1;

    /**
     * This listener is called only once, with 100, right after a successful load.
     */
    public interface LoadProgressListener {
        void onProgress(ImageView imageView, String url, int progress);
    }

    public interface LoadSuccListener {
        void onSuccess(ImageView imageView, String url, Drawable drawable, boolean immediately, Object... others);
    }

    public interface LoadFailListener {
        void onFail(ImageView imageView, String url, int errorCode);
    }

    /**
     * The pool is shared by every instance, so at most two decodes run at once and the others
     * queue.
     */
    private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);
    /**
     * Results are posted here, so views and listeners are only touched on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private String mImageUrl;
    private int mPlaceHoldResId;
    private Drawable mPlaceHoldDrawable;
    private int mErrorResId;
    private boolean mPaused;
    /**
     * Generation number of the latest load or release. A result whose captured serial differs from
     * it is dropped.
     */
    private int mLoadSerial;
    private LoadProgressListener mProgressListener;
    private LoadSuccListener mSuccessListener;
    private LoadFailListener mFailListener;

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
    }

    public void setProgressListener(LoadProgressListener listener) {
        mProgressListener = listener;
    }

    public void setSuccessListener(LoadSuccListener listener) {
        mSuccessListener = listener;
    }

    public void setFailListener(LoadFailListener listener) {
        mFailListener = listener;
    }

    public void setPlaceHoldImageResId(int resId) {
        mPlaceHoldResId = resId;
    }

    public void setPlaceHoldDrawable(Drawable drawable) {
        mPlaceHoldDrawable = drawable;
    }

    public void setErrorImageResId(int resId) {
        mErrorResId = resId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(IMImageViewConfig config) {
        setImageUrl(config == null ? null : config.mSourceUrl);
    }

    public void setImageUrl(String url) {
        mImageUrl = url;
        load();
    }

    /** Stops showing loads until resume. */
    public void pause() {
        // Only the start of new loads checks this flag. A load already under way still delivers,
        // because the posted check looks only at the serial and the host.
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        load();
    }

    public void restore() {
        load();
    }

    public void release() {
        // Bumping the serial discards any load still in flight, so a cleared view is not filled
        // again later.
        mLoadSerial++;
        ImageView host = getHost();
        if (host != null) {
            host.setImageDrawable(null);
        }
    }

    private void load() {
        final ImageView host = getHost();
        if (host == null || mPaused) {
            return;
        }
        // For example, setImageUrl(a) and then setImageUrl(b) take serials 1 and 2. If a's result
        // arrives afterwards, 1 != 2 and it is ignored.
        final int serial = ++mLoadSerial;
        // The url is captured, so a later change to mImageUrl does not alter this load.
        final String url = mImageUrl;
        // A place-holder drawable wins over a resource id. With neither set, the previous image
        // stays up while the load runs.
        if (mPlaceHoldDrawable != null) {
            host.setImageDrawable(mPlaceHoldDrawable);
        } else if (mPlaceHoldResId != 0) {
            host.setImageResource(mPlaceHoldResId);
        }
        // A null or empty url fails at once on the calling thread and starts no background work.
        if (url == null || url.length() == 0) {
            fail(host, url);
            return;
        }
        sLoader.execute(new Runnable() {
            @Override
            public void run() {
                // This runs on a pool thread, and decode returns null for any failure.
                final Bitmap bitmap = decode(url);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The host check also drops results meant for a host this feature no
                        // longer serves.
                        if (serial != mLoadSerial || getHost() != host) {
                            return;
                        }
                        if (bitmap == null) {
                            fail(host, url);
                            return;
                        }
                        Drawable drawable = new BitmapDrawable(host.getResources(), bitmap);
                        host.setImageDrawable(drawable);
                        if (mProgressListener != null) {
                            mProgressListener.onProgress(host, url, 100);
                        }
                        if (mSuccessListener != null) {
                            // immediately is always false here, because every image arrives
                            // asynchronously, and no extra arguments are passed.
                            mSuccessListener.onSuccess(host, url, drawable, false);
                        }
                    }
                });
            }
        });
    }

    private void fail(ImageView host, String url) {
        // 0 means there is no error image, so the place-holder, if any, stays shown.
        if (mErrorResId != 0) {
            host.setImageResource(mErrorResId);
        }
        if (mFailListener != null) {
            mFailListener.onFail(host, url, ERROR_LOAD);
        }
    }

    private static Bitmap decode(String url) {
        try {
            // Only these exact lower-case prefixes count as network urls. Any other string is read
            // as a file path, and the image is decoded at full size.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    InputStream in = connection.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, which the caller
                        // treats as a failure.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
            }
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }
}
