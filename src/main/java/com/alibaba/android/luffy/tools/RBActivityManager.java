/*
 * Lazily created singleton holding a weak reference to the last activity passed in, so it does not
 * keep that activity alive. getTopActivity returns null once the reference is cleared or the
 * activity is collected.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class RBActivityManager {

    private static RBActivityManager mInstance = null;
    private WeakReference<Activity> mTopActivity = null;

    private RBActivityManager() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static RBActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new RBActivityManager();
        }
        return mInstance;
    }

    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    public void setTopActivity(Activity topActivity) {
        if (topActivity != null) {
            mTopActivity = new WeakReference<>(topActivity);
        } else {
            // Passing null clears the stored activity.
            mTopActivity = null;
        }
    }
}
