/*
 * Tracks posts that have a cut-off time and tells registered callbacks when each one expires.
 * Posts are kept sorted by cut-off, and one exact alarm broadcast targets the head of the list.
 * When that broadcast arrives, limitPostTrigger must be called: it removes and reports every
 * expired post and re-arms the alarm for the next one. Separately, a main-thread handler ticks
 * once a second while views are registered, so they can redraw the remaining time. It is a lazily
 * created singleton; only getInstance is synchronized, and the lists have no locking.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 限时帖子管理
 */
public class LimitPostManager {

    private static LimitPostManager instance;

    private AlarmManager alarmManager;

    /**
     * scheduleAlarm and destroy use the same request code and action, so they address the same
     * pending broadcast. Scheduling again replaces the earlier alarm rather than adding a second
     * one.
     */
    private final int ALARM_REQUEST_CODE = 130;

    /**
     * Sorted ascending by cut-off time; the head decides when the alarm fires.
     */
    private List<FeedPostBean> limitPosts = new ArrayList<>();

    /**
     * Held strongly and not de-duplicated, so a callback registered twice is notified twice until
     * it is unregistered.
     */
    private List<LimitPostCallback> callbacks = new ArrayList<>();

    /**
     * 触发延迟时长毫秒
     */
    private final long delayMillis = 0L;

    /**
     * 重复触发间隔毫秒
     */
    private final long intervalMillis = 0L;

    /**
     * Held weakly so registered views can still be collected. The tick skips references that have
     * been cleared.
     */
    private List<WeakReference<LimitTimeListener>> limitViews = new ArrayList<>();

    private Handler handler;

    private final int MSG_REFRESH_LIMIT = 0x10;

    private LimitPostManager() {
        // Runs on the main looper, so listeners refresh on the UI thread. Each tick reposts itself
        // one second later, forming a 1 s loop that stops only when its message is removed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH_LIMIT:
                        for (int i = 0; i < limitViews.size(); i++) {
                            LimitTimeListener listener = limitViews.get(i).get();
                            if (listener != null) {
                                listener.refreshLimitTime();
                            }
                        }
                        sendEmptyMessageDelayed(MSG_REFRESH_LIMIT, 1000);
                        break;
                    default:
                }
            }


        };
        // Taken from the application object, so the singleton keeps no screen-level context.
        alarmManager = (AlarmManager) RBApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
    }

    public static final String ACTION_ALARM_LIMIT_POST = "ACTION_ALARM_LIMIT_POST";

    public interface LimitPostCallback {

        void hit(FeedPostBean bean);

    }

    /**
     * Notifies callbacks in registration order, once per expired post.
     */
    private void notifyLimitHit(FeedPostBean bean) {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).hit(bean);
        }
    }

    /**
     * 触发定时器， 只能触发一次
     *
     * @param triggerTime 触发时间
     */
    private void scheduleAlarm(long triggerTime) {
        Intent intent = new Intent(ACTION_ALARM_LIMIT_POST);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(RBApplication.getInstance(), ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Converts the wall-clock triggerTime to the elapsed-realtime clock. For example, a
        // trigger 60000 ms from now with elapsedRealtime 5000 gives 65000, so later changes to the
        // device clock do not move the alarm. A time already past gives a trigger before now,
        // which fires at once.
        long trigger = SystemClock.elapsedRealtime() + (triggerTime - System.currentTimeMillis()) - 0;
        // Uses the most exact alarm each API level offers; from M on, the alarm also fires while
        // the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigger, pendingIntent);
        }
    }

    public static synchronized LimitPostManager getInstance() {
        if (instance == null) {
            instance = new LimitPostManager();
        }
        return instance;
    }

    /**
     * A view that is already registered is ignored. A new view restarts the tick: pending ticks
     * are removed and one is sent at once, so the new view refreshes right away and only one tick
     * chain runs.
     */
    public void addLimitView(LimitTimeListener view) {
        boolean hasExist = false;
        for (int i = 0; i < limitViews.size(); i++) {
            LimitTimeListener listener = limitViews.get(i).get();
            if (listener != null && listener == view) {
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            limitViews.add(new WeakReference<LimitTimeListener>(view));
            handler.removeMessages(MSG_REFRESH_LIMIT);
            handler.sendEmptyMessage(MSG_REFRESH_LIMIT);
        }
    }

    /**
     * Posts without a post model or with no positive cut-off are ignored. Otherwise the post goes
     * before the first entry with a later cut-off, and the alarm is re-armed only when it becomes
     * the head. With cut-offs [100, 300]: 50 goes to index 0 and reschedules, 200 goes to index 1
     * and returns, 400 is appended and returns. Because the comparison is strict, an equal cut-off
     * goes after the existing entry.
     */
    public void addPost(FeedPostBean bean) {
        if (bean == null || bean.getPost() == null) {
            return;
        }
        if (bean.getPost().getCutOffTime() > 0) {
            long cutOffTime = bean.getPost().getCutOffTime();
            // A first post is the head, so it falls through to scheduling.
            if (limitPosts.size() == 0) {
                limitPosts.add(bean);
            } else {
                boolean inserted = false;
                for (int i = 0; i < limitPosts.size(); i++) {
                    FeedPostBean post = limitPosts.get(i);
                    // Entries without a post model are skipped while searching for the insert
                    // point.
                    if (post.getPost() == null) {
                        continue;
                    }
                    long postTime = post.getPost().getCutOffTime();
                    if (cutOffTime < postTime) {
                        limitPosts.add(i, bean);
                        if (i != 0) {
                            return;
                        }
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    // 截止时间最晚，追加到末尾，定时器仍指向队首
                    limitPosts.add(bean);
                    return;
                }
            }
            scheduleAlarm(bean.getPost().getCutOffTime());
        }
    }

    /**
     * Only the pending alarm is cancelled; the post list, callbacks and handler tick are left as
     * they are.
     */
    public void destroy() {
        Context context = RBApplication.getInstance();
        if (context != null && alarmManager != null) {
            Intent intent = new Intent(ACTION_ALARM_LIMIT_POST);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
    }

    public void limitPostTrigger(Intent intent) {
        // Pops and reports each head whose cut-off is not in the future, stopping at the first one
        // still live. A head without a post model counts as expired. With now at 1000 and cut-offs
        // [900, 1000, 1500], 900 and 1000 are reported and the alarm is set for 1500.
        while (limitPosts.size() > 0) {
            FeedPostBean bean = limitPosts.get(0);
            PostModel postModel = bean.getPost();
            if (postModel != null && postModel.getCutOffTime() - System.currentTimeMillis() > 0) {
                break;
            }
            limitPosts.remove(0);
            notifyLimitHit(bean);
        }
        // Each alarm fires once, so the next head needs a new one.
        if (limitPosts.size() > 0) {
            scheduleAlarm(limitPosts.get(0).getPost().getCutOffTime());
        }
    }

    /**
     * A null callback is ignored.
     */
    public void registerLimitPostTriggerCallback(LimitPostCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeLimitView(LimitTimeListener view) {
        for (int i = 0; i < limitViews.size(); i++) {
            LimitTimeListener listener = limitViews.get(i).get();
            if (listener != null && listener == view) {
                limitViews.remove(i);
                break;
            }
        }
        // With no views left, pending ticks are removed, which ends the one-second loop.
        if (limitViews.size() == 0) {
            handler.removeMessages(MSG_REFRESH_LIMIT);
        }
    }

    public void unregisterLimitPostTriggerCallback(LimitPostCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }
}
