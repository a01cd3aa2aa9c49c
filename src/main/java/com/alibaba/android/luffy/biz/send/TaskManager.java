/*
 * Keeps a per-user queue of publish tasks, saved as JSON in preferences, uploads them one at a
 * time and shows them in a list. addTask checks a task, appends it, saves the queue and, if
 * nothing is marked running, starts the first task that is not in error. The shared
 * PublishListener then removes a finished task or refreshes the row of a failed one, and moves on
 * to the next task. A running flag, set by startNextTask and read by ensureRunning, keeps a new
 * task from starting while one is marked running, and network changes call ensureRunning again.
 * Adapter refreshes and progress updates from any thread are posted to a main-looper Handler.
 */
package com.alibaba.android.luffy.biz.send;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MessageDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton; its task list, listener and network receiver live as long as the
 * instance.
 */
public class TaskManager {
    public static final int MSG_FLAG_LOW = 0x0100;
    public static final int MSG_FLAG_HIGH = 0x0101;
    private static final String LOG_TAG = "TaskManager";
    private static final String TASKS_KEY_PREFIX = "TaskManager_tasks";
    /**
     * The cancel button is shown while a non-failed task's progress is at most 99 and hidden above
     * that, so at 100 it cannot be cancelled.
     */
    private static final int PROGRESS_THRESHOLD = 99;

    /**
     * Created lazily by the synchronized getInstance, so only one instance is built even if
     * several threads call it first.
     */
    private static TaskManager instance;

    private final int MSG_PROGRESS_UPDATE = 0x0200;
    private final int MSG_ADAPTER_REFRESH = 0x0201;

    private ListView listView;
    private TaskAdapter adapter;
    /**
     * Wrapped so that each single add, remove, get or size call is synchronized; it is read by the
     * adapter on the main thread and changed by the listener callbacks.
     */
    private List<PublishTask> tasks = Collections.synchronizedList(new ArrayList<PublishTask>());

    /**
     * True while a task has been started and no success or error for it has yet moved the queue
     * on; ensureRunning starts a task only when this is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Bound to the main looper, so every view change posted here runs on the UI thread, whatever
     * thread sent the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    PublishTask task = (PublishTask) msg.obj;
                    Object tag = task.getTag();
                    // A holder tag means the task is bound to a visible row, so only that row's
                    // bar and text are updated; otherwise the whole list is refreshed.
                    if (tag instanceof TaskAdapter.ViewHolder) {
                        TaskAdapter.ViewHolder holder = (TaskAdapter.ViewHolder) tag;
                        // Negative progress is clamped to 0 before it reaches the bar or the text.
                        int progress = Math.max(0, task.getTaskProgress());
                        holder.progressBar.setProgress(progress);
                        if (isNetworkAvailable()) {
                            holder.text.setText(String.format(RBApplication.getInstance().getString(R.string.publish_progress), progress));
                        } else {
                            holder.text.setText(RBApplication.getInstance().getString(R.string.no_network_hint));
                        }
                    } else {
                        adapter.handleNotifyDataSetChanged();
                    }
                    break;
                case MSG_ADAPTER_REFRESH:
                    adapter.handleNotifyDataSetChanged();
                    break;
            }
        }
    };


    // 动态注册广播监听网络变化
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity broadcasts trigger a refresh; an empty or other action is ignored.
            if (!TextUtils.isEmpty(action) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                onNetworkChanged();
            }
        }
    };
    private final ConnectivityManager connectivityManager;

    private TaskManager() {
        // Runs while adapter is still null, so loading only fills the list; connectivityManager is
        // set afterwards and loadTasks does not use it.
        loadTasks();
        Context context = RBApplication.getInstance();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context and never unregistered here, so it keeps firing
        // for the lifetime of the singleton.
        context.registerReceiver(networkReceiver,networkIntentFilter);
    }

    public static synchronized TaskManager getInstance() {
        if (null == instance) {
            instance = new TaskManager();
        }
        return instance;
    }

    private void appendTask(PublishTask task) {
        tasks.add(task);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        saveTasks();
    }

    /**
     * Highest progress forwarded for the current task; reset to 0 on success, error or cancel so
     * the next task starts counting from zero.
     */
    private int lastProgress = 0;

    /**
     * With no network the flag is cleared and nothing starts; the receiver calls ensureRunning
     * later, and the cleared flag lets it retry.
     */
    private void startNextTask() {
        if (!isNetworkAvailable()) {
            LogUtils.e(LOG_TAG, "doTraverse no net work !");
            running.set(false);
            return;
        }
        PublishTask task = getNextTask();
        if (task != null) {
            running.set(true);
            task.setCallback(callback);
            task.execute();
        } else {
            running.set(false);
        }
    }

    private String getTasksKey() {
        // Adds the current user's id to the prefix, e.g. uid "42" gives "TaskManager_tasks42", so
        // each user has their own saved queue.
        return TASKS_KEY_PREFIX + UserManager.getInstance().getUid();
    }

    /**
     * Two tasks count as the same when their thumbnails are equal; a new task with a null
     * thumbnail never matches, since equals(null) is false.
     */
    private boolean isDuplicate(PublishTask task) {
        for (int i = 0; i < tasks.size(); i++) {
            String taskThumbnail = tasks.get(i).getTaskThumbnail();
            if (taskThumbnail != null && taskThumbnail.equals(task.getTaskThumbnail())) {
                return true;
            }
        }
        return false;
    }

    private void attachAdapter() {
        if (listView == null) return;
        if (adapter == null) {
            adapter = new TaskAdapter();
        }
        // The adapter is made once and reused, but it is set on whichever ListView was passed
        // last.
        listView.setAdapter(adapter);
        updateVisibility();
    }

    /**
     * A task needs a publish request with at least one media item; anything less is refused by
     * addTask.
     */
    private boolean hasNoContent(PublishTask task) {
        return task == null || task.getPublishRequest() == null || task.getPublishRequest().getMediaList() == null ||
                task.getPublishRequest().getMediaList().isEmpty();
    }

    /**
     * The refresh lets rows swap between the progress text and the no-network hint and show or
     * hide retry, before the queue is resumed.
     */
    private void onNetworkChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ensureRunning();
    }

    private PublishListener callback = new PublishListener() {
        @Override
        public void onError(PublishTask task) {
            // The failed task stays in the list; startNextTask then picks the first task that
            // getNextTask still reports as not in error.
            lastProgress = 0;
            onTaskFailed(task);
            startNextTask();
        }

        @Override
        public void onProgress(PublishTask task, int progress) {
            // Only rising values are forwarded, e.g. with lastProgress 10 a report of 15 updates
            // the row and becomes the new value, while a report of 8 is dropped.
            if (progress - lastProgress > 0) {
                if (adapter != null) {
                    adapter.updateProgress(task);
                }
                lastProgress = progress;
            }
        }

        @Override
        public void onSuccess(PublishTask task) {
            lastProgress = 0;
            removeTask(task);
            startNextTask();
        }

        @Override
        public void onUploadSuccess(MediaBean bean, boolean success) {
            // Watermarking runs only for media not yet saved and only when the video-mark
            // preference is on; type 1 is treated as video and other modes as images.
            if (!bean.isSaved() && PreferenceUtils.getInstance().isVideoMarkEnabled()) {
                int type = bean.getMode();
                if (success) {
                    // On success only mode 2 is watermarked, from its preview path, and only when
                    // auto-save of pictures is off.
                    if (type == 2 && !PreferenceUtils.getInstance().isOpenAutoSavePicEnable())
                        try {
                            MediaEditUtils.addWaterMarkToImage(bean.getPreviewPath(), null);
                        } catch (Exception e) {
                            LogUtils.e(LOG_TAG, "save image error: " + e);
                        }
                } else {
                    String path = bean.getPath();
                    if (type == 1) {
                        // The video watermark is posted to the main handler, so it runs on the UI
                        // thread, after this callback returns.
                        handler.post(() -> {
                            try {
                                String name = UserManager.getInstance().getUserName();
                                String addr = AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())
                                        ? AMapManager.getInstance().getCityAoiName() : null;
                                MediaEditUtils.addWaterMarkToVideo(Uri.parse(path), bean.getHeight(), bean.getWidth(), null, false, name, addr);
                            } catch (Exception e) {
                                LogUtils.e(LOG_TAG, "save video error: " + e);
                            }
                        });
                    } else if (!PreferenceUtils.getInstance().isOpenAutoSavePicEnable())
                        try {
                            MediaEditUtils.addWaterMarkToImage(path, null);
                        } catch (Exception e) {
                            LogUtils.e(LOG_TAG, "save image error: " + e);
                        }
                }
            }
            // The queue is saved after every media upload callback, whichever watermark branch
            // ran.
            saveTasks();
        }
    };

    /**
     * Only the list is refreshed; the failed task stays queued so its row can show the error with
     * cancel and retry.
     */
    private void onTaskFailed(PublishTask task) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void removeTask(PublishTask task) {
        // Removal is by equals on the synchronized list, then the UI refresh is posted and the
        // shorter queue is saved.
        tasks.remove(task);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        saveTasks();
    }

    private void ensureRunning() {
        if (!running.get()) {
            startNextTask();
        }
    }

    private void loadTasks() {
        // Reads the queue saved for the current user; a null or empty string means nothing was
        // saved.
        String json = PreferenceUtils.getInstance().getString(getTasksKey(), null);
        LogUtils.e("TaskManager", "syncTasksFromLocal " + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            List<PublishTask> list = JSON.parseObject(json, new TypeReference<List<PublishTask>>() {
            }.getType());
            if (list != null) {
                for (PublishTask task : list) {
                    // Tasks saved in the error state are dropped on load, so they are removed from
                    // storage at the next save.
                    if (!task.isTaskError()) {
                        tasks.add(task);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("TaskManager", "failed to parse tasks from json:" + e);
            // Any parse failure leaves the queue empty rather than partly filled.
            tasks.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized so that two saves from different threads do not interleave their
     * serialize-and-commit steps.
     */
    private synchronized void saveTasks() {
        try {
            String data = JSON.toJSONString(tasks);
            LogUtils.e("TaskManager", "Save JSON " + data);
            PreferenceUtils.getInstance().getEditor().putString(getTasksKey(), data).commit();
        } catch (Exception e) {
            e.printStackTrace();
            // When serializing fails the saved queue is replaced by an empty string, which
            // loadTasks treats as no tasks, and each task's toString is logged instead.
            PreferenceUtils.getInstance().getEditor().putString(getTasksKey(), "").commit();
            LogUtils.e("TaskManager", "syncTasksToLocal " + e.toString());
            if (tasks != null && !tasks.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                try {
                    for (int i = 0; i < tasks.size(); ++i) {
                        sb.append(tasks.get(i).toString());
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
                LogUtils.e("TaskManager", "error " + sb.toString());
            }

        }
    }

    private void updateVisibility() {
        if (listView == null) return;
        // The list is hidden when the queue is empty; failed tasks still count, so their rows stay
        // visible.
        listView.setVisibility(hasTask() ? View.VISIBLE : View.GONE);
    }

    /**
     * A null, empty or duplicate task is dropped with only a log line; otherwise it is queued,
     * saved and started if nothing is running.
     */
    public void addTask(PublishTask task) {
        if (task != null) {
            if (hasNoContent(task)) {
                LogUtils.e(LOG_TAG, "add to task error: no content");
                return;
            }
            if (isDuplicate(task)) {
                LogUtils.e(LOG_TAG, "add to task error: duplicate task");
                return;
            }
            appendTask(task);
            ensureRunning();
        }
    }

    /**
     * Returns the first task, in insertion order, that is not in error, or null when every task
     * has failed or the queue is empty.
     */
    public PublishTask getNextTask() {
        if (tasks.isEmpty())
            return null;
        for (int i = 0; i < tasks.size(); i++) {
            PublishTask task = tasks.get(i);
            if (!task.isTaskError()) {
                return task;
            }
        }
        return null;
    }


    public ListView getTaskListView() {
        return listView;
    }

    /**
     * Counts failed tasks too, unlike hasValidTask, which needs at least one task not in error.
     */
    public boolean hasTask() {
        return !tasks.isEmpty();
    }

    public boolean hasValidTask() {
        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).isTaskError()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Passing a null view just keeps the reference; attachAdapter returns early.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        attachAdapter();
    }


    /**
     * Both the adapter and the click listener for every row's cancel and retry buttons.
     */
    private class TaskAdapter extends BaseAdapter implements View.OnClickListener {

        private void cancelTask(PublishTask task) {
            task.cancel();
            boolean current = task == getNextTask();
            removeTask(task);
            // Cleared so progress from the next task is not compared with the cancelled one's last
            // value.
            lastProgress = 0;
            // The current task is read before removeTask. getNextTask runs the first non-failed
            // task, so only when this task is that one is it the one uploading, and only then must
            // the next one be started.
            if (current && !task.isTaskError()) {
                startNextTask();
            }
        }

        private void onCancelClicked(final View view) {
            final PublishTask task = (PublishTask) view.getTag();
            // A finished upload that is not in error cannot be abandoned, so the click is ignored.
            if (task.getTaskProgress() == 100 && !task.isTaskError()) {
                return;
            }
            // The upload is paused while the dialog is open; cancelling removes it and the
            // negative button resumes it unless it has failed meanwhile.
            task.pause();
            MessageDialog dialog = new CommonAlertDialog.Builder(view.getContext())
                    .setMessage(R.string.comfirm_abandon_publish)
                    .setPositiveButton(R.string.sure, v -> cancelTask(task))
                    .setNegativeButton(R.string.cancel, v -> {
                        if (!task.isTaskError()) {
                            task.resume();
                        }
                    }).build();
            // The dialog cannot be dismissed by back or an outside touch, so one of its two
            // buttons always decides whether the paused task resumes.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        private void onRetryClicked(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // Resets the task so getNextTask no longer skips it as failed, then the queue is
            // restarted once the spin ends.
            holder.task.reset();
            holder.text.setText(view.getContext().getString(R.string.publish_retrying));
            // Spins the retry icon once over 500 ms; the end action resets the rotation, refreshes
            // the rows and calls ensureRunning.
            view.animate().rotation(360).setDuration(500)
                    .withEndAction(() -> {
                        view.setRotation(0);
                        notifyDataSetChanged();
                        ensureRunning();
                    }).start();

        }

        private void bindView(final ViewHolder holder, final int position) {
            // Guards against a position left over from before the list shrank.
            if (position >= tasks.size()) {
                return;
            }
            PublishTask task = tasks.get(position);

            int progress = Math.max(0, task.getTaskProgress());
            holder.progressBar.setProgress(progress);
            if (isNetworkAvailable()) {
                holder.text.setText(String.format(RBApplication.getInstance().getString(R.string.publish_progress), progress));
                holder.retryButton.setVisibility(View.INVISIBLE);
            } else {
                holder.text.setText(RBApplication.getInstance().getString(R.string.no_network_hint));
                holder.retryButton.setVisibility(View.VISIBLE);
            }
            String tempThumbnail = task.getTaskThumbnail();
            holder.image.setImageURI(tempThumbnail);

            // A failed task replaces the progress or network text with its error message and shows
            // both buttons whatever the network state.
            if (task.isTaskError()) {
                holder.text.setText(task.getErrorMessage());
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.retryButton.setVisibility(View.VISIBLE);
            } else {
                if (task.getTaskProgress() <= PROGRESS_THRESHOLD) {
                    holder.cancelButton.setVisibility(View.VISIBLE);
                } else {
                    holder.cancelButton.setVisibility(View.INVISIBLE);
                }
            }
            // The click handlers read these tags: cancel gets the task itself, retry gets the
            // holder so it can reach both the task and its text.
            holder.cancelButton.setTag(task);
            holder.retryButton.setTag(holder);
            holder.task = task;
            holder.cancelButton.setOnClickListener(this);
            holder.retryButton.setOnClickListener(this);

            // Links the task to its row so progress messages can update that row directly; a
            // recycled holder may now be tagged on another task too.
            task.setTag(holder);
        }

        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are keyed by position only, so ids change whenever earlier tasks are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Without a list view there is nothing to inflate into, so whatever view was passed in
            // is returned unbound.
            if (listView == null) {
                return convertView;
            }
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the root layout params in item_publish are not
                // applied.
                convertView = LayoutInflater.from(listView.getContext()).inflate(R.layout.item_publish, null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.ip_imageview);
                holder.cancelButton = convertView.findViewById(R.id.ip_cancel);
                holder.retryButton = convertView.findViewById(R.id.ip_refresh);
                holder.text = convertView.findViewById(R.id.ip_textview);
                holder.progressBar = convertView.findViewById(R.id.ip_progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            return convertView;
        }

        public void handleNotifyDataSetChanged() {
            // The real BaseAdapter refresh, reached only through the handler on the main thread,
            // followed by showing or hiding the list.
            super.notifyDataSetChanged();
            updateVisibility();
        }

        @Override
        public void notifyDataSetChanged() {
            // Overridden so a refresh call from any thread becomes a posted message; the handler
            // then calls handleNotifyDataSetChanged.
            Message msg = handler.obtainMessage(MSG_ADAPTER_REFRESH);
            msg.sendToTarget();
        }

        @Override
        public void onClick(View view) {
            // A button with no tag has not been bound yet, so the click is ignored.
            if (view.getTag() == null) return;
            switch (view.getId()) {
                case R.id.ip_cancel:
                    onCancelClicked(view);
                    break;
                case R.id.ip_refresh:
                    onRetryClicked(view);
                    break;
            }
        }

        public void updateProgress(PublishTask task) {
            // Carries the task itself; the handler decides on the main thread whether to update
            // one row or refresh the list.
            Message msg = handler.obtainMessage(MSG_PROGRESS_UPDATE, task);
            msg.sendToTarget();
        }

        /**
         * Row views plus the task last bound to them, stored as the convertView tag and reused
         * across recycled rows.
         */
        private class ViewHolder {
            PublishTask task;
            TextView text;
            SimpleDraweeView image;
            ImageView cancelButton;
            ImageView retryButton;
            ProgressBar progressBar;
        }
    }
}
