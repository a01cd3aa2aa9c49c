/*
 * Reports daily-active usage for the app, effects and animoji to remote APIs. Each upload method
 * decides on the caller's thread whether to send, then submits a Runnable to one single-thread
 * executor, so requests go out one at a time in submission order. App and animoji reports are
 * limited to one per calendar date per uid by remembering the last date sent; effect reports are
 * sent on every call. setUid must receive a non-empty uid before anything is sent, and a changed
 * uid clears the remembered dates.
 */
package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.api.dau.AnimojiDauApi;
import com.alibaba.android.rainbow_data_remote.api.dau.AppDauApi;
import com.alibaba.android.rainbow_data_remote.api.dau.EffectDauApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.dau.DauVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DauHelper {
    private final String TAG = "DauHelper";
    private static DauHelper instance;
    /**
     * One background thread, created once in the private constructor and shared by all three
     * tasks.
     */
    private ExecutorService executor;

    public static synchronized DauHelper getInstance() {
        if (instance == null) {
            instance = new DauHelper();
        }
        return instance;
    }

    public final String KEY_UPLOAD_TIME = "uploadTime";
    public final String KEY_TIMES = "times";
    public final String KEY_TYPE = "type";

    private String uid;
    /**
     * Volatile because appDauTask clears it on the executor thread while uploadAppDau reads it on
     * the caller's thread.
     */
    private volatile String lastAppDauDate;
    private String lastAnimojiDauDate;
    private boolean uploadPending = false;

    private AtomicInteger counter = new AtomicInteger(0);

    private Runnable appDauTask = new Runnable() {
        @Override
        public void run() {
            Map<String, String> body = new HashMap<>();
            body.put(KEY_UPLOAD_TIME, TimeUtils.getDateFormatTime(System.currentTimeMillis()));
            DauVO dauVO = ApiRequestProxy.acquireVO(new AppDauApi(), body, null);
            // On failure the date is cleared, so the next uploadAppDau call on the same day sends
            // again instead of being skipped.
            if (!BaseVO.isVOSuccess(dauVO)) {
                lastAppDauDate = "";
            }
        }
    };

    private Runnable effectDauTask = new Runnable() {
        @Override
        public void run() {
            Map<String, String> body = new HashMap<>();
            body.put(KEY_UPLOAD_TIME, TimeUtils.getDateFormatTime(System.currentTimeMillis()));
            // Each call reports a single use, so times is fixed at "1".
            body.put(KEY_TIMES, "1");
            DauVO dauVO = ApiRequestProxy.acquireVO(new EffectDauApi(), body, null);
            LogUtils.i(TAG, "effect dau response " + dauVO.isMtopSuccess() + ", " + dauVO.isBizSuccess());
        }
    };

    private Runnable animojiDauTask = new Runnable() {
        @Override
        public void run() {
            Map<String, String> body = new HashMap<>();
            // Sends the date stored when the task was submitted, not the time the task actually
            // runs.
            body.put(KEY_UPLOAD_TIME, lastAnimojiDauDate);
            DauVO dauVO = ApiRequestProxy.acquireVO(new AnimojiDauApi(), body, null);
            LogUtils.i(TAG, "animoji dau response " + dauVO.isMtopSuccess() + ", " + dauVO.isBizSuccess());
        }
    };

    private DauHelper() {
        executor = Executors.newSingleThreadExecutor();
    }

    public void setUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Only a real change of uid resets state; repeating the same uid keeps today's dates, so
        // no duplicate report goes out.
        if (!uid.equals(this.uid)) {
            lastAppDauDate = "";
            lastAnimojiDauDate = "";
            counter.set(0);
            this.uid = uid;
        }
    }

    public void uploadAppDau() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        String date = TimeUtils.getDateFormatTime(System.currentTimeMillis());
        if (date.equals(lastAppDauDate)) {
            return;
        }
        // Stored before submitting, so calls made while the request is still in flight are already
        // deduplicated; e.g. two calls on the same "yyyy-MM-dd" date submit one task.
        lastAppDauDate = date;

        executor.submit(appDauTask);
    }

    public void uploadEffectDau() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        executor.submit(effectDauTask);
    }

    public void uploadAnimojiDau() {
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        String date = TimeUtils.getDateFormatTime(System.currentTimeMillis());
        if (date.equals(lastAnimojiDauDate)) {
            return;
        }
        lastAnimojiDauDate = date;

        executor.submit(animojiDauTask);
    }
}
