package com.alibaba.mobileim.fundamental.widget.image.feature.load;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.fundamental.widget.image.IMBaseImageView;

import java.util.HashSet;
import java.util.Set;

/**
 * This class facilitates the releasing of multiple IMBaseImageView bitmaps in a deferred manner, i.e. in a later
 * pass of the UI thread's message loop. Scheduling and cancelling must happen on the UI thread.
 */
public class DeferredReleaser {

    private static DeferredReleaser sInstance = null;
    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            ensureOnUiThread();
            for (IMBaseImageView imageView : mPendingImageViews) {
                imageView.releaseBitmap();
            }
            // Clearing lets the next schedule post a fresh runnable, since posting happens only
            // when the set size reaches 1.
            mPendingImageViews.clear();
        }
    };

    private final Set<IMBaseImageView> mPendingImageViews;
    private final Handler mUiHandler;

    public static synchronized DeferredReleaser getInstance() {
        if (sInstance == null) {
            sInstance = new DeferredReleaser();
        }
        return sInstance;
    }

    public DeferredReleaser() {
        mPendingImageViews = new HashSet<IMBaseImageView>();
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Schedule the release of the passed view.
     */
    public void scheduleDeferredRelease(IMBaseImageView imageView) {
        ensureOnUiThread();
        // Only the add that takes the set from empty to one entry posts the runnable. Later adds
        // ride on that pending post, and adding a view already pending changes nothing.
        if (mPendingImageViews.add(imageView)
                && mPendingImageViews.size() == 1) {
            mUiHandler.post(releaseRunnable);
        }
    }

    /**
     * Cancels the scheduled release of the passed view.
     */
    public void cancelDeferredRelease(IMBaseImageView imageView) {
        ensureOnUiThread();
        mPendingImageViews.remove(imageView);
        // Once the last pending view is cancelled, the posted runnable is dropped so no empty pass
        // runs.
        if (mPendingImageViews.size() == 0) {
            mUiHandler.removeCallbacks(releaseRunnable);
        }
    }

    /**
     * The set and the handler posts have no locking, so every access is kept on the main thread.
     */
    private static void ensureOnUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Schedule/Cancel release job must be done in UI thread");
        }
    }

}
