/*
 * Base service that receives TaskScheduler's intents, passes each to a TaskDispatcher supplied by
 * the subclass, and rebroadcasts it locally as ACTION_EXECUTE_TASK. The start type extra, set by
 * the put*Type helpers, selects the path in onStartCommand. The started flag makes the first
 * intent after creation run as a default start with isFirstInvoke true.
 */
package com.melvarex.x.task;

import android.app.Service;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class TaskService extends Service {

    public static final String ACTION_EXECUTE_TASK = "TASK_EXECUTE_BROADCAST_SIGNAL";
    public static final String EXTRA_TASK_KEY = "NEW_TASK_KEY";
    public static final String EXTRA_TASK_DATA_KEY = "NEW_TASK_EXTRA_DATA_KEY";
    public static final String EXTRA_DEFAULT_TASK_TYPE = "DEFAULT_TASK_TYPE_KEY";
    private static final String START_TYPE_KEY = "service_start_type";
    private static final int START_TYPE_DEFAULT = 0;
    private static final int START_TYPE_RESUME = 1;
    private static final int START_TYPE_STOP = 2;
    private static final int UNSPECIFIED_START_TYPE = -1;
    /**
     * Set after the first default dispatch and cleared in onDestroy.
     */
    private boolean started;
    private TaskDispatcher scheduler;

    /**
     * A null intent is returned unchanged; otherwise the start type extra is overwritten.
     */
    static Intent putResumeType(Intent intent) {
        if (intent == null) {
            return intent;
        } else {
            intent.putExtra(START_TYPE_KEY, START_TYPE_RESUME);
            return intent;
        }
    }

    public static Intent putDefaultType(Intent intent) {
        if (intent == null) {
            return intent;
        } else {
            intent.putExtra(START_TYPE_KEY, START_TYPE_DEFAULT);
            return intent;
        }
    }

    public static Intent putStopType(Intent intent) {
        if (intent == null) {
            return intent;
        } else {
            intent.putExtra(START_TYPE_KEY, START_TYPE_STOP);
            return intent;
        }
    }

    protected abstract TaskDispatcher createScheduler();

    protected String getDefaultTaskType() {
        return "X_" + TaskService.class.getSimpleName();
    }

    public final boolean isStarted() {
        return started;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The dispatcher is made once per service instance, before any onStartCommand runs.
        this.scheduler = createScheduler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.started = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, is ignored.
        if (intent == null) {
            return START_STICKY;
        }

        int serviceStartType = intent.getIntExtra(START_TYPE_KEY, UNSPECIFIED_START_TYPE);
        // Example: a resume intent that arrives before any default start is handled as a default
        // start. The dispatcher then sees isFirstInvoke true, and the task's extras still reach
        // the broadcast.
        if (!started) {
            // First start of service in process, we MUST load schedule first
            serviceStartType = START_TYPE_DEFAULT;
        }
        switch (serviceStartType) {
            case START_TYPE_DEFAULT:
                // Past the return above, startedInThisCall is false, so this path dispatches with
                // isFirstInvoke true and then marks the service started.
                final boolean startedInThisCall = started;
                if (startedInThisCall) {
                    return START_STICKY;
                }

                // The default key travels in the intent so TaskScheduler's receiver can adopt it
                // from the broadcast.
                intent.putExtra(EXTRA_DEFAULT_TASK_TYPE, getDefaultTaskType());
                scheduler.dispatch(!startedInThisCall, intent);
                if (startedInThisCall) {
                    break;
                }

                started = true;
                break;

            case START_TYPE_RESUME:
                // started is already true here, so resumed tasks are dispatched with isFirstInvoke
                // false.
                scheduler.dispatch(!started, intent);
                break;
            default:
                // Stop and unknown types return without dispatch or broadcast.
                if (serviceStartType == START_TYPE_STOP) {
                    stopSelf();
                }
                return START_STICKY;
        }

        // The copy is rebroadcast so TaskScheduler drops the task from its pending map.
        final Intent taskIntent = new Intent(intent);
        taskIntent.setAction(ACTION_EXECUTE_TASK);
        LocalBroadcastManager.getInstance(this).sendBroadcast(taskIntent);
        return START_STICKY;
    }

    public interface TaskDispatcher {
        void dispatch(boolean isFirstInvoke, Intent intent);
    }
}
