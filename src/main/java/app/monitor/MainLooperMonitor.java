/*
 * Tracks user touches and activity lifecycle events to adjust a shared Sampler. The constructor
 * registers a lifecycle watcher on the Application. When each activity starts, its window callback
 * is wrapped so touch-down times land in lastTouchTime, which isIdleStatus compares against a 5000
 * ms window. Resume and stop events rewrite the sampler's timeoutThreshold, and destroy events
 * raise the reset flag on the WatchManager singleton's config. The watcher reads and writes the
 * monitor's fields directly, so one instance shares this state across all activities.
 */
package app.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.Nullable;

import app.monitor.sampling.Sampler;

public class MainLooperMonitor {

    /**
     * Last computed idle result. It stays false until a touch-down has been recorded, because
     * isIdleStatus only recomputes it after that.
     */
    private boolean idle = false;
    /**
     * Wall-clock milliseconds of the most recent touch-down; 0 means no touch has been seen yet.
     */
    private long lastTouchTime = 0;
    private Context context = null;
    /**
     * May be null, in which case the lifecycle handlers skip every sampler update.
     */
    private Sampler sampler = null;

    /**
     * Any exception during registration, including one from a null context, is logged and
     * swallowed, so construction always returns; the monitor then never sees lifecycle events.
     */
    public MainLooperMonitor(Context context, Sampler sampler) {
        try {
            this.context = context;
            this.sampler = sampler;
            // Activity lifecycle callbacks exist only from API 14, so older devices get a warning
            // and no tracking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Registration needs an Application; if the application context is some other
                // Context, nothing is registered and nothing is logged.
                if (context.getApplicationContext() instanceof Application)
                    ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher());
            } else {
                Log.w(WatchConfig.TAG, String.format("build version %s not suppert MainLooperMonitor, registerActivityLifecycleCallbacks failed", Build.VERSION.SDK_INT));
            }
        } catch (Exception e) {
            Log.e(WatchConfig.TAG, "application monitor err", e);
        }
    }

    /**
     * Idle means at least 5000 ms since the last touch-down. For example, a touch at 1000 with now
     * at 6000 gives 5000 and true, while now at 5999 gives false. With no touch recorded, the
     * previous idle value is returned unchanged.
     */
    public boolean isIdleStatus() {
        long nowTime = System.currentTimeMillis();
        if (lastTouchTime != 0) {
            if (nowTime - lastTouchTime >= 5000)
                idle = true;
            else
                idle = false;
        }
        return idle;
    }

    /**
     * Lifecycle watcher registered by the constructor; its handlers act on the enclosing monitor's
     * fields and sampler.
     */
    @TargetApi(14)
    class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each start wraps whatever callback is currently installed, so a restarted activity
            // gets a new wrapper layered over the earlier one, with every layer still forwarding
            // to the next.
            Window window = activity.getWindow();
            final Window.Callback original = window.getCallback();
            // Wraps the window callback to record the time of the last touch-down.
            Window.Callback callback = new Window.Callback() {
                // Every method other than dispatchTouchEvent forwards to the original callback and
                // returns its result untouched, so the activity's own behaviour is kept.
                @Override
                public boolean dispatchGenericMotionEvent(MotionEvent event) {
                    return original.dispatchGenericMotionEvent(event);
                }

                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    return original.dispatchKeyEvent(event);
                }

                @Override
                public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                    return original.dispatchKeyShortcutEvent(event);
                }

                @Override
                public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                    return original.dispatchPopulateAccessibilityEvent(event);
                }

                // Only ACTION_DOWN updates the timestamp, so a long drag counts from when the
                // finger first went down; the event is always forwarded unchanged.
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchTime = System.currentTimeMillis();
                    }
                    return original.dispatchTouchEvent(event);
                }

                @Override
                public boolean dispatchTrackballEvent(MotionEvent event) {
                    return original.dispatchTrackballEvent(event);
                }

                @Override
                public void onActionModeFinished(ActionMode mode) {
                    original.onActionModeFinished(mode);
                }

                @Override
                public void onActionModeStarted(ActionMode mode) {
                    original.onActionModeStarted(mode);
                }

                @Override
                public void onAttachedToWindow() {
                    original.onAttachedToWindow();
                }

                @Override
                public void onContentChanged() {
                    original.onContentChanged();
                }

                @Override
                public boolean onCreatePanelMenu(int featureId, Menu menu) {
                    return original.onCreatePanelMenu(featureId, menu);
                }

                @Override
                public View onCreatePanelView(int featureId) {
                    return original.onCreatePanelView(featureId);
                }

                @Override
                public void onDetachedFromWindow() {
                    original.onDetachedFromWindow();
                }

                @Override
                public boolean onMenuItemSelected(int featureId, MenuItem item) {
                    return original.onMenuItemSelected(featureId, item);
                }

                @Override
                public boolean onMenuOpened(int featureId, Menu menu) {
                    return original.onMenuOpened(featureId, menu);
                }

                @Override
                public void onPanelClosed(int featureId, Menu menu) {
                    original.onPanelClosed(featureId, menu);
                }

                @Override
                public boolean onPreparePanel(int featureId, View view, Menu menu) {
                    return original.onPreparePanel(featureId, view, menu);
                }

                @Override
                public boolean onSearchRequested() {
                    return original.onSearchRequested();
                }

                @Override
                public boolean onSearchRequested(SearchEvent searchEvent) {
                    return original.onSearchRequested(searchEvent);
                }

                @Override
                public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                    original.onWindowAttributesChanged(attrs);
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    original.onWindowFocusChanged(hasFocus);
                }

                @Override
                public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                    return original.onWindowStartingActionMode(callback);
                }

                @Override
                @Nullable
                public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                    return original.onWindowStartingActionMode(callback, type);
                }
            };

            // The new wrapper is installed unless the current callback reports itself equal to, or
            // identical with, it.
            if (!original.equals(callback) && original != callback)
                window.setCallback(callback);
        }

        /**
         * Resuming restores the configured timeout before samplingCal runs, which undoes any
         * stretch applied on stop.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            if (sampler != null) {
                sampler.timeoutThreshold = sampler.configuredTimeout;
                sampler.samplingCal();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (sampler != null) {
                // Stopping doubles the configured timeout, capped at 10 * 1000. For example, 3000
                // becomes 6000, but 8000 becomes 16000 and is clipped to 10000.
                sampler.timeoutThreshold = sampler.configuredTimeout * 2;
                if (sampler.timeoutThreshold > 10 * 1000)
                    sampler.timeoutThreshold = 10 * 1000;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Every destroyed activity sets the shared config's reset flag; nothing in this class
            // clears it.
            WatchManager.getInstance().getWatchConfig().reset = true;
        }
    }

}
