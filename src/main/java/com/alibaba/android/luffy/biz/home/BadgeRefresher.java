/*
 * Polls a badge-query API roughly once a minute while not paused and hands the returned BadgeModel
 * to a listener on the main thread. Each request runs on the io scheduler and sends the current
 * AOI id only when AMapManager accepts it as valid. The result handler reschedules the next poll
 * before checking for success, so null or failed responses still keep the cycle going. pause()
 * drops any pending run, and resume() starts one at once and queues another after the interval.
 */
package com.alibaba.android.luffy.biz.home;

import android.os.Handler;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.NewPostQueryApi;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.NewPostQueryVO;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadgeRefresher {

    public static final String TAG = "BadgeCallback";

    public interface BadgeStateListener {
        void updateBadgeStates(BadgeModel model);
    }

    private static final int REFRESH_INTERVAL_MS = 60_000; // 60 s

    private final BadgeStateListener listener;
    private boolean paused;
    private final Handler handler;

    public BadgeRefresher(BadgeStateListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the Looper of the constructing thread, so the refresher
        // must be built on a thread that has one.
        handler = new Handler();
    }

    /**
     * One shared Runnable instance is used so that removeCallbacks can find and cancel every
     * pending post of it.
     */
    private Runnable refreshRunnable = this::requestBadgeStates;

    private void requestBadgeStates() {
        rx.Observable.fromCallable(() -> {
            HashMap<String, String> params = new HashMap<>();
            String aoiId = AMapManager.getInstance().getAoiID();
            if (AMapManager.isValidAoiID(aoiId)) {
                params.put("aoiId", aoiId);
            }
            return (NewPostQueryVO) ApiRequestProxy.acquireVO(new NewPostQueryApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (!paused) {
                        // Removing first leaves at most one delayed poll queued, which also
                        // cancels the extra delayed post that resume adds.
                        handler.removeCallbacks(refreshRunnable);
                        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
                    }
                    // The listener is told only when both the business flag and the transport flag
                    // report success.
                    if (vo == null || !vo.isBizSuccess() || !vo.isMtopSuccess()) {
                        return;
                    }
                    if (listener != null) {
                        listener.updateBadgeStates(vo.getBadgeModel());
                    }
                });
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(refreshRunnable);
    }

    public void resume() {
        paused = false;
        handler.post(refreshRunnable);
        // This delayed post is cancelled and replaced by the result handler once the immediate
        // request's result arrives.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }
}
