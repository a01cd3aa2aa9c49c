/*
 * Gathers small helpers shared by the IM code: a login guard and an empty-list guard that report
 * failures through a Callback, id generation from a cycling sequence plus the protocol clock,
 * Base62 string forms of ids, media-extension lookup, and an adapter that forwards list results
 * into a single reused list.
 */
package com.alibaba.wukong.im;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.CallbackUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.auth.AuthService;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.upload.MediaType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IMUtil {

    /**
     * When not logged in, logs the fact, reports code 101004 to the callback and returns false.
     */
    public static boolean checkLogin(Callback<?> callback) {
        boolean login = AuthService.getInstance().isLogin();
        if (!login) {
            TraceLogger.e("[Auth] not login");
            CallbackUtils.onException(callback, "101004", "NOT_LOGIN_ERR");
        }
        return login;
    }

    public static long currentTime() {
        return LWP.currentTime();
    }

    private static AtomicInteger sequence = new AtomicInteger();

    /**
     * The sequence runs from 1 to 10000: once it reaches 10000 it is reset to 0 before the
     * increment. The result is sequence times 10^13 plus the clock, computed in long arithmetic,
     * so for sequence 2 and a clock of 123 it is 20000000000123. synchronized keeps the reset and
     * increment together across threads.
     */
    public static synchronized long generateId() {
        sequence.compareAndSet(10000, 0);
        return sequence.incrementAndGet() * 10000000000000L + currentTime();
    }

    public static String uuid() {
        return Base62.encode(generateId());
    }

    public static boolean checkNotEmpty(Callback<?> callback,List<Long> openIds) {
        if (openIds == null || openIds.isEmpty()) {
            CallbackUtils.onException(callback, "101002", "PARAMETER_ERR openId is empty");
            return false;
        }
        return true;
    }

    public static String idToString(long identifier) {
        return Base62.encode(identifier);
    }

    public static String mediaExtension(int mediaType) {
        for (MediaType type : MediaType.values()) {
            if (type.getValue() == mediaType) return type.getExt();
        }
        // Empty string when no MediaType has the given value.
        return "";
    }

    public static boolean isNonPositive(long value) {
        return value <= 0;
    }

    /**
     * Adapts a raw Callback to a typed list callback. Results and progress are copied into one
     * buffer that is cleared and refilled on each delivery, so the delegate receives the same list
     * instance every time. A null input delivers an empty list, and a null delegate drops
     * everything.
     */
    public static class ListCallbackAdapter<T> implements Callback {
        private Callback<List<? super T>> mCallback;
        private List<? super T> buffer;

        public ListCallbackAdapter(Callback<List<? super T>> delegate) {
            this.mCallback = delegate;
        }

        public void deliverResult(List<T> ret) {
            if (mCallback != null) {
                if (buffer == null) {
                    buffer = new ArrayList<>();
                }
                buffer.clear();
                if (ret != null) {
                    buffer.addAll(ret);
                }
                mCallback.onSuccess(buffer);
            }
        }

        public void deliverProgress(List<T> ret, int progress) {
            if (mCallback != null) {
                if (buffer == null) {
                    buffer = new ArrayList<>();
                }
                buffer.clear();
                if (ret != null) {
                    buffer.addAll(ret);
                }
                mCallback.onProgress(buffer, progress);
            }
        }

        @Override
        public void onSuccess(Object result) {
            // Casts without checking; a result that is not a List throws ClassCastException here.
            deliverResult((List<T>)result);
        }

        @Override
        public void onException(String code, String reason) {
            if (mCallback != null) {
                mCallback.onException(code, reason);
            }
        }

        @Override
        public void onProgress(Object detail, int progress) {
            deliverProgress((List<T>)detail, progress);
        }
    }
}
