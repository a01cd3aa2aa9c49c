/*
 * Schedules work for a TaskService subclass by sending it start intents, either at once through
 * startService or later through an AlarmManager alarm. A task is named by a string key plus a type
 * number. dispatchTask packs both, with an optional argument, into the intent; for delayed or
 * failed starts it records the PendingIntent in pendingTasks under key and type joined as one
 * string. pauseTask, resumeTask and cancelTask move or drop those records and their alarms. The
 * local receiver registered in the constructor drops a record once the service rebroadcasts its
 * intent, and adopts the service's default key.
 */
package com.melvarex.x.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.task.util.ParcelHelper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 定时器管理类
 */

public final class TaskScheduler {

    private static final String LOG_TAG = "AlarmTimer--";
    private final Context context;
    private final AlarmManager alarmManager;
    private final Class<? extends TaskService> receiverClass;
    /**
     * Tasks whose alarm is set, keyed by taskTypeKey + taskType; for example "X_TaskService" and 5
     * give "X_TaskService5". pausedTasks uses the same keys for tasks whose alarm pauseTask
     * cancelled.
     */
    private final Map<String, PendingTask> pendingTasks;
    private final Map<String, PendingTask> pausedTasks;
    /**
     * Makes startTaskService send its start intent at most once per scheduler.
     */
    private boolean started = false;
    /**
     * Key used by the overloads that take no taskTypeKey; TaskReceiver replaces it with the value
     * the service broadcasts under EXTRA_DEFAULT_TASK_TYPE.
     */
    private String defaultTaskType = "X_" + TaskService.class.getSimpleName();

    /**
     * 构造器
     * @param context       context
     * @param serviceClass  startService(serviceClass)
     */
    public TaskScheduler(Context context, Class<? extends TaskService> serviceClass) {
        this.context = context;
        this.receiverClass = serviceClass;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        pendingTasks = ParcelHelper.createMap(String.class, PendingTask.class);
        pausedTasks = ParcelHelper.createMap(String.class, PendingTask.class);

        IntentFilter filter = new IntentFilter();
        filter.addAction(TaskService.ACTION_EXECUTE_TASK);
        // The service's local rebroadcasts reach this scheduler through this receiver, which holds
        // a reference to this instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(new TaskReceiver(), filter);
    }

    // 请求码：任务键各字符之和左移15位，低位为任务类型

    private int makeRequestCode(String taskTypeKey, int taskType) {
        // Example: key "AB" sums to 65 + 66 = 131, and type 5 gives (131 << 15) | 5 = 4292613. The
        // type fits the low bits because validateTaskArgs keeps it within 15 bits.
        char[] chars = taskTypeKey.toCharArray();
        int charSum = 0;
        for (int index = 0; index < chars.length; ++index) {
            char ch = chars[index];
            charSum += ch;
        }

        return (charSum << 15) | taskType;
    }

    private PendingIntent createServicePendingIntent(Intent intent, int requestCode) {
        // An existing PendingIntent with the same request code and an equal intent (extras aside)
        // is cancelled and replaced, so the new extras take effect.
        return PendingIntent.getService(context, requestCode, intent
            , PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void scheduleAlarm(long delayMillis, PendingIntent pendingIntent) {
        // ELAPSED_REALTIME counts from boot, so the alarm fires delayMillis after this call
        // whatever the wall clock does, and it does not wake the device. From API 23 it may also
        // fire while idle; from API 19 it is exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME
                , SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + delayMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + delayMillis, pendingIntent);
        }
    }

    private synchronized void storePendingTask(String taskTypeKey, int taskType
        , long delayMillis, PendingIntent pendingIntent) {

        // The record is stored before the alarm is set; any exception is logged and swallowed, so
        // callers never see a failure.
        try {
            PendingTask task = new PendingTask();
            task.pendingIntent = pendingIntent;
            task.delayMillis = delayMillis;
            pendingTasks.put(taskTypeKey + taskType, task);
            scheduleAlarm(delayMillis, pendingIntent);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "pendToStartTask fail");
        }
    }

    private void putTaskExtras(String taskTypeKey, int taskType, Intent intent) {
        // The type number is stored under an extra named by the key itself, and the key under
        // EXTRA_TASK_KEY, so a reader fetches the key first and then the type with it, as
        // TaskReceiver does.
        intent.putExtra(taskTypeKey, taskType);
        intent.putExtra(TaskService.EXTRA_TASK_KEY, taskTypeKey);
    }

    private void dispatchTask(
        String taskTypeKey
        , int taskType
        , String taskArgsKey
        , Object taskArgsData
        , long delayMillis
    ) {

        // Throws IllegalArgumentException before any intent is built, so invalid arguments
        // schedule nothing.
        validateTaskArgs(taskTypeKey, taskType);
        Intent intent = TaskService.putResumeType(new Intent(context, receiverClass));
        if (taskTypeKey != null) {
            putTaskExtras(taskTypeKey, taskType, intent);
            // Immediate starts hand the Parcelable itself to startService; intents held by an
            // alarm get it marshalled to bytes instead.
            final boolean notOnlyStore = delayMillis <= 0;
            putTaskData(taskArgsKey, taskArgsData, intent, notOnlyStore);
        }
        PendingIntent pendingIntent = createServicePendingIntent(intent
            , makeRequestCode(taskTypeKey, taskType));
        // Zero or negative delay means run now. An alarm already set with an equal PendingIntent
        // is cancelled first so the task does not also fire later.
        if (delayMillis <= 0) {
            alarmManager.cancel(pendingIntent);
            try {
                context.startService(intent);
            } catch (Exception e) {
                SWLog.tag("e").w(e, "startService fail");
                // If the service cannot be started, the intent is rebuilt with alarm-form data and
                // retried by an alarm 30000 ms later, which also records it in pendingTasks.
                putTaskData(taskArgsKey, taskArgsData, intent, false);
                pendingIntent = createServicePendingIntent(intent
                    , makeRequestCode(taskTypeKey, taskType));
                storePendingTask(taskTypeKey, taskType, 30000, pendingIntent);
            }
        } else {
            storePendingTask(taskTypeKey, taskType, delayMillis, pendingIntent);
        }
    }

    private void putTaskData(String taskArgsKey, Object taskArgsData, Intent intent
        , boolean notOnlyStore) {

        // A null or empty key, or null data, leaves the intent without argument extras.
        if (taskArgsKey == null || "".equals(taskArgsKey) || taskArgsData == null) {
            return;
        }
        intent.putExtra(TaskService.EXTRA_TASK_DATA_KEY, taskArgsKey);
        // Serializable is tested first, so an object implementing both interfaces is sent as
        // Serializable in either mode.
        if (taskArgsData instanceof Serializable) {
            intent.putExtra(taskArgsKey, (Serializable) taskArgsData);
        } else if (taskArgsData instanceof Parcelable) {
            Parcelable parcelable = (Parcelable) taskArgsData;
            if (notOnlyStore) {
                intent.putExtra(taskArgsKey, parcelable);
            } else {
                intent.putExtra(taskArgsKey, ParcelHelper.marshall(parcelable));
            }
        } else {
            // Data of any other type is dropped along with the data key, so the service sees no
            // argument.
            intent.removeExtra(taskArgsKey);
            intent.removeExtra(TaskService.EXTRA_TASK_DATA_KEY);
        }
    }

    private void validateTaskArgs(String taskName, int taskType) {
        // Keys over 128 chars are rejected. taskType must lie in 1..32767 to fit the low 15 bits
        // of the request code.
        if (taskName.length() > 128) {
            throw new IllegalArgumentException("taskTypeKey.length() is out of 128.");
        }
        if (taskType <= 0 || taskType > Short.MAX_VALUE) {
            throw new IllegalArgumentException(String.format("taskType==%d"
                + ", taskType must between (0,32767].", taskType));
        }
    }

    /**
     * 获取默认任务类型
     * @return  defaultTaskType
     */
    public final String getDefaultTaskType() {
        return defaultTaskType;
    }

    /**
     * 启动service
     */
    public void startTaskService() {
        // Only the first call sends the intent; a failed startService still leaves started true,
        // so later calls send nothing.
        if (!started) {
            started = true;
            Intent intent = TaskService.putDefaultType(new Intent(context, receiverClass));
            try {
                context.startService(intent);
            } catch (Exception e) {
                SWLog.tag("e").w(e, "startService fail");
            }
        }
    }

    /**
     * The overloads without a taskTypeKey use defaultTaskType as it stands at call time. Every
     * overload ends in dispatchTask, and a delay of 0 means start now.
     */
    public void startTask(int taskType) {
        dispatchTask(defaultTaskType, taskType, null, null, 0);
    }

    public void startTaskDelayed(int taskType, long delayMillis) {
        dispatchTask(defaultTaskType, taskType, null, null, delayMillis);
    }

    public <T extends Parcelable> void startTaskWithParcelable(int taskType
        , String taskArgsKey, T taskArgsData) {
        dispatchTask(defaultTaskType, taskType, taskArgsKey, taskArgsData, 0);
    }

    public <T extends Parcelable> void startTaskWithParcelableDelayed(
        int taskType
        , String taskArgsKey, T taskArgsData, long delayMillis) {
        dispatchTask(defaultTaskType, taskType, taskArgsKey, taskArgsData, delayMillis);
    }

    public <T extends Serializable> void startTaskWithSerializable(int taskType
        , String taskArgsKey, T taskArgsData) {
        dispatchTask(defaultTaskType, taskType, taskArgsKey, taskArgsData, 0);
    }

    public <T extends Serializable> void startTaskWithSerializableDelayed(
        int taskType
        , String taskArgsKey, T taskArgsData, long delayMillis) {

        dispatchTask(defaultTaskType, taskType, taskArgsKey, taskArgsData, delayMillis);
    }

    public void startTask(String taskTypeKey, int taskType) {
        dispatchTask(taskTypeKey, taskType, null, null, 0);
    }

    public void startTaskDelayed(String taskTypeKey, int taskType, long delayMillis) {
        dispatchTask(taskTypeKey, taskType, null, null, delayMillis);
    }

    public <T extends Parcelable> void startTaskWithParcelable(String taskTypeKey
        , int taskType, String taskArgsKey, T taskArgsData) {
        dispatchTask(taskTypeKey, taskType, taskArgsKey, taskArgsData, 0);
    }

    public <T extends Parcelable> void startTaskWithParcelableDelayed(
        String taskTypeKey
        , int taskType, String taskArgsKey
        , T taskArgsData, long delayMillis) {

        dispatchTask(taskTypeKey, taskType, taskArgsKey, taskArgsData, delayMillis);
    }

    public <T extends Serializable> void startTaskWithSerializable(
        String taskTypeKey, int taskType, String taskArgsKey, T taskArgsData) {
        dispatchTask(taskTypeKey, taskType, taskArgsKey, taskArgsData, 0);
    }

    public <T extends Serializable> void startTaskWithSerializableDelayed(
        String taskTypeKey, int taskType, String taskArgsKey, T taskArgsData, long delayMillis) {

        dispatchTask(taskTypeKey, taskType, taskArgsKey, taskArgsData, delayMillis);
    }

    /**
     * @param immediately 是否立即执行
     */
    public synchronized void resumeTask(String taskTypeKey, int taskType, boolean immediately) {
        try {
            PendingTask pendingTask = pausedTasks.remove(taskTypeKey + taskType);

            if (pendingTask != null) {
                // A resumed alarm waits the full stored delay again, counted from now, or 0 when
                // immediately is set. A key with no paused record is ignored.
                final long delay = immediately ? 0 : pendingTask.delayMillis;
                pendingTasks.put(taskTypeKey + taskType, pendingTask);
                scheduleAlarm(delay, pendingTask.pendingIntent);
            }
        } catch (Exception e) {
            SWLog.tag("e").d(e, "resume fail");
        }
    }

    public synchronized void cancelAllTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }

        final Iterator<Entry<String, PendingTask>> iterator
            = pendingTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                PendingTask task = iterator.next().getValue();
                // Removing through the iterator keeps the traversal valid; a failing entry is
                // logged and the loop continues with the next.
                iterator.remove();
                if (task != null) {
                    alarmManager.cancel(task.pendingIntent);
                }
            } catch (Exception e) {
                SWLog.tag("e").d(e, "cancelAllTask fail");
            }
        }
    }

    public synchronized void cancelTask(String taskTypeKey, int taskType) {
        // Only tasks with a live alarm are affected; a paused record stays in pausedTasks.
        PendingTask task = pendingTasks.remove(taskTypeKey + taskType);
        if (task != null) {
            alarmManager.cancel(task.pendingIntent);
        }
    }

    public synchronized void pauseTask(String taskTypeKey, int taskType) {
        try {
            PendingTask task = pendingTasks.remove(taskTypeKey + taskType);
            if (task != null) {
                // The record keeps its PendingIntent and delay so resumeTask can set the same
                // alarm again.
                alarmManager.cancel(task.pendingIntent);
                pausedTasks.put(taskTypeKey + taskType, task);
            }
        } catch (Exception e) {
            SWLog.tag("e").d(e, "pause fail");
        }
    }

    public void resumeTaskNow(String taskTypeKey, int taskType) {
        resumeTask(taskTypeKey, taskType, true);
    }

    /**
     * Pairs an alarm's PendingIntent with the delay it was scheduled with, for pause and resume.
     */
    private class PendingTask {
        PendingIntent pendingIntent;
        long delayMillis;
    }

    private class TaskReceiver extends BroadcastReceiver {

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(TaskService.ACTION_EXECUTE_TASK)) {

                final String taskTypeKey = intent.getStringExtra(TaskService.EXTRA_TASK_KEY);
                final String defaultTaskType
                    = intent.getStringExtra(TaskService.EXTRA_DEFAULT_TASK_TYPE);
                // A broadcast carrying EXTRA_DEFAULT_TASK_TYPE updates the default key even when
                // it names no task; one without a task key ends here.
                if (!TextUtils.isEmpty(defaultTaskType)) {
                    TaskScheduler.this.defaultTaskType = defaultTaskType;
                }
                if (TextUtils.isEmpty(taskTypeKey)) {
                    return;
                }

                // Reads the type back under the key's own name, as putTaskExtras stored it. Once
                // removed, the task is no longer found by cancelTask or pauseTask.
                final int taskType = intent.getIntExtra(taskTypeKey, -1);

                try {
                    pendingTasks.remove(taskTypeKey + taskType);
                } catch (Exception e) {
                    SWLog.tag("e").d(e, "onReceive remove fail");
                }
            }
        }
    }
}
