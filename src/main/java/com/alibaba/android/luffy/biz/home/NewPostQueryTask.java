/*
 * Polls a new-post query once a minute while running, and reports whether new posts exist through
 * NewPostCallback. resume() schedules mQueryRunnable on mHandler, which calls startQuery(). The
 * request runs on an io thread, and its result arrives on the main thread. There the next poll is
 * rescheduled unless mPaused is set. pause() clears the pending poll, so calls are expected to
 * alternate resume() then pause().
 */
package com.alibaba.android.luffy.biz.home;

import android.os.Handler;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.NewPostQueryApi;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.NewPostQueryVO;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * 社区新post，查询间隔1分钟
 */
public class NewPostQueryTask {

    public static final String TAG = NewPostCallback.class.getSimpleName();
    private final NewPostCallback mNewPostCallback;
    private final Handler mHandler;
    /**
     * 1000 * 60 = 60,000 ms, one minute between polls.
     */
    private static final int QUERY_DELAY_TIME_MILIS = 1000 * 60;
    private boolean mPaused;
    private Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            startQuery();
        }
    };

    public NewPostQueryTask(NewPostCallback callback) {

        this.mNewPostCallback = callback;
        // The no-argument Handler binds to the constructing thread's Looper, so the task must be
        // built on a Looper thread, and the polls are posted there.
        this.mHandler = new Handler();
    }

    private void startQuery() {

        Observable.fromCallable(new Callable<NewPostQueryVO>() {
            @Override
            public NewPostQueryVO call() throws Exception {
                return (NewPostQueryVO) ApiRequestProxy.acquireVO(new NewPostQueryApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<NewPostQueryVO>() {
              @Override
              public void call(NewPostQueryVO newPostQueryVO) {
                  //不管如何都保证计时
                  if (!mPaused) {
                      // Removing before reposting leaves at most one poll pending, even if
                      // resume() queued one while this request was in flight.
                      mHandler.removeCallbacks(mQueryRunnable);
                      mHandler.postDelayed(mQueryRunnable, QUERY_DELAY_TIME_MILIS);
                  }
                  // Rescheduling happens before this check, so a failed or null response still
                  // keeps the timer going, but only a fully successful one reaches the callback.
                  if (newPostQueryVO != null && newPostQueryVO.isBizSuccess() && newPostQueryVO
                          .isMtopSuccess()) {
                      if (mNewPostCallback != null) {
                          mNewPostCallback.onNewPostDetected(newPostQueryVO.hasNew());
                      }
                  }
              }
          });
    }

    public void resume() {
        mPaused = false;
        // The first query runs one minute after resuming, not immediately.
        mHandler.postDelayed(mQueryRunnable, QUERY_DELAY_TIME_MILIS);
    }

    public void pause() {
        // A request already in flight still completes and may reach the callback, but its
        // subscriber sees the flag and does not reschedule.
        mPaused = true;
        mHandler.removeCallbacks(mQueryRunnable);
    }

    public interface NewPostCallback {
        public void onNewPostDetected(boolean hasNew);
    }
}
