/*
 * Lazily created singleton holding a weak reference to the top Activity, so it never keeps that
 * Activity alive; getCurrentActivity returns null once it is cleared or collected.
 */
package android.alibaba.com.aspectj.session;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 维护顶层Activity信息
 */

@SuppressWarnings("unused")
public class ActivityTracker {

    private static ActivityTracker instance;
    private WeakReference<Activity> activity;

    private ActivityTracker() {

    }

    public static synchronized ActivityTracker getInstance() {
        if (instance == null) {
            instance = new ActivityTracker();
        }
        return instance;
    }

    public Activity getCurrentActivity() {
        return activity == null ? null : activity.get();
    }

    /**
     * Passing null clears the stored reference.
     */
    public void setTopActivity(Activity act) {
        if (act != null) {
            activity = new WeakReference<>(act);
        } else {
            activity = null;
        }
    }
}
