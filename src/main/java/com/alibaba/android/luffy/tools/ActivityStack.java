/*
 * Keeps track of which activities are resumed and how many are started, and uses the started count
 * to detect when the whole app moves between foreground and background. Resume adds an activity to
 * a list of weak references and pause removes it, so the newest live entry is the top activity.
 * Start and stop calls change a shared counter, skipping InitActivity. When the count rises from
 * zero it resumes audio focus, refreshes location and notifies the activity; when it falls back to
 * zero it stops location and gives up audio focus.
 */
package com.alibaba.android.luffy.tools;

import android.alibaba.com.aspectj.session.ActivityTracker;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.rainbow_infrastructure.AudioFocusManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "RBActivityManager";
    private static ActivityStack instance;
    /**
     * Held weakly so tracking never keeps an activity alive; entries are in resume order, newest
     * last.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();

    /**
     * Counts started activities that have not yet stopped, InitActivity excluded; zero means the
     * app is in the background.
     */
    private int activityCount = 0;

    private ActivityStack() {

    }

    private void addActivity(Activity activity) {
        if (activity != null) {
            // Scans newest-first so that an activity resumed twice without a pause is not added
            // again; in that case ActivityTracker is not told about it a second time either.
            for (int i = (activities.size() - 1); i >= 0; i--) {
                WeakReference<Activity> activityRef = activities.get(i);
                if (activityRef != null && activityRef.get() == activity) {
                    return;
                }
            }
            WeakReference<Activity> newRefs = new WeakReference<Activity>(activity);
            activities.add(newRefs);
            ActivityTracker.getInstance().setTopActivity(activity);
        }

    }

    private void removeActivity(Activity activity) {
        if (activity != null) {
            for (int i = (activities.size() - 1); i >= 0; i--) {
                WeakReference<Activity> activityRef = activities.get(i);
                // Cleared references never match here, so they stay in the list; getTopActivity
                // skips them.
                if (activityRef != null && activityRef.get() != null && activityRef.get() == activity) {
                    activities.remove(i);
                    return;
                }
            }
        }

    }

    /**
     * Created lazily; the class lock makes concurrent first calls share one instance.
     */
    public synchronized static ActivityStack getInstance() {

        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }


    public int getActivityCount() {
        return activityCount;
    }

    @Nullable
    public Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }

        // Walking from the end returns the most recently resumed activity that is still alive;
        // null if every reference has been cleared.
        for (int i = (activities.size() - 1); i >= 0; i--) {
            WeakReference<Activity> activityReference = activities.get(i);
            if (activityReference != null && activityReference.get() != null) {
                return activityReference.get();
            }
        }

        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LogUtils.i(TAG, "onActivityCreate " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.i(TAG, "onActivityDestroyed " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Removed on pause, so between one activity's pause and the next one's resume the top may
        // be null or an older entry.
        removeActivity(activity);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // InitActivity neither changes the count nor triggers foreground handling;
        // onActivityStopped skips it the same way, which keeps the two sides balanced.
        if(activity instanceof InitActivity)
            return ;
        LogUtils.w(TAG, "onActivityStarted count: " + activityCount);
        // Read before the increment, so only the 0→1 step counts as a return from background:
        // start A at 0 gives true and a count of 1, then start B before A stops gives false and a
        // count of 2.
        boolean activeAppSwitch = activityCount == 0;
        ++ activityCount;
        if (activeAppSwitch) {
            AudioFocusManager.getDefault(RBApplication.getInstance()).onLaunchedFromBackground();
            // Audio focus is restored regardless, but the location refresh and the BaseActivity
            // hook run only when a user id is set.
            if(!TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                AMapManager.getInstance().refreshLocation(null);
                if(activity instanceof  BaseActivity) {
                    ((BaseActivity)activity).onLaunchedFromBackground();
                }
            }
        }
        // Runs on every counted start, not only on the switch to foreground.
        DauHelper.getInstance().uploadAppDau();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(activity instanceof InitActivity)
            return ;
        LogUtils.w(TAG, "onActivityStopped count: " + activityCount);
        // Pre-decrement, so the background branch fires only when the count reaches 0: with A and
        // B started, stopping B leaves 1 and stopping A gives 0.
        boolean background = --activityCount == 0;
        if (background) {
            AMapManager.getInstance().stopLocation();
            AudioFocusManager.getDefault(RBApplication.getInstance()).onExitToBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }
}
