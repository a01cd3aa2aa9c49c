/*
 * Launches an authentication activity and relays its result back to the caller's AuthCallback.
 * doProcess registers an AuthResultReceiver for a per-instance action string, stores the
 * AuthContext in a static map keyed by the activity class name, and starts that activity with the
 * action string as K_PROCESSOR_NAME. The activity removes the context from the map when it is
 * created, and later broadcasts its result under that action. The receiver then routes the result
 * to onSuccess, onError or onMessage according to its callback type. The context must be stored
 * before startActivity so that the activity can find it.
 */
package com.alibaba.security.biometrics.build;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 认证Activity的处理器
 */
public class AuthActivityProcessor extends AuthHandler {
    /**
     * Shared by all processors and created on the first put, so a removal before any put returns
     * null. There is one slot per activity class: a second put for the same class, before the
     * activity takes the first, replaces it.
     */
    private static ConcurrentHashMap<String, AuthContext> authContextMap; /* key - activity class name */

    /**
     * [缓存操作] 将指定key对应的AuthContext从缓存中移除
     *
     * @param key 缓存中AuthContext的key
     * @return 与指定key对应的AuthContext
     */
    public static AuthContext removeAuthContext(String key) {
        LogUtil.debug("AuthActivityProcessor", "[removeAuthContext] start ...");

        if (authContextMap != null) {
            AuthContext ret = authContextMap.remove(key);
            LogUtil.debug("AuthActivityProcessor", "[removeAuthContext] ... end --ctx: " + ret);
            return ret;
        }
        LogUtil.debug("AuthActivityProcessor", "[removeAuthContext] ... end");

        return null;
    }

    /**
     * Serves both as the class of the activity to start and as its key in authContextMap.
     */
    protected String activityClassName;
    protected AuthResultReceiver resultReceiver;
    /**
     * Built from the class name, a dot and the construction time in milliseconds. It is the
     * broadcast action that ties an activity's result to this processor.
     */
    protected String processorKey = getClass().getName() + "." + System.currentTimeMillis();

    /**
     * [缓存操作] 将指定的AuthContext根据key存入缓存中
     *
     * @param key 缓存中AuthContext的key
     * @param ctx 存入缓存的AuthContext
     */
    protected static void putAuthContext(String key, AuthContext ctx) {
        LogUtil.debug("AuthActivityProcessor", "[putAuthContext] start ... --key: " + key);

        if (authContextMap == null) {
            authContextMap = new ConcurrentHashMap<String, AuthContext>();
        }
        authContextMap.put(key, ctx);

        LogUtil.debug("AuthActivityProcessor", "[putAuthContext] ... end");
    }

    @Override
    protected boolean doProcess(AuthContext context) {
        LogUtil.debug("AuthActivityProcessor", "[doProcess] start ...");

        // The receiver is registered once per processor; later runs reuse it.
        if (resultReceiver == null) {
            resultReceiver = new AuthResultReceiver();
            IntentFilter filter = new IntentFilter(processorKey);

            LocalBroadcastHelper.getInstance(context.getContext().getApplicationContext()).register(resultReceiver,
                filter);
        }

        // The context is stored before the activity starts so that its onCreate can find it.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the activity.
        context.setActualProcessor(this);
        Intent intent = new Intent();
        intent.setClassName(context.getContext(), activityClassName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("K_PROCESSOR_NAME", processorKey);
        AuthActivityProcessor.putAuthContext(activityClassName, context);
        getAuthContext().startActivity(intent);

        LogUtil.debug("AuthActivityProcessor", "[doProcess] ... end");

        // Always reports the request as handled.
        return true;
    }

    /**
     * 认证结果接收器
     */
    public class AuthResultReceiver extends BroadcastReceiver {

        public AuthResultReceiver() {
            super();
        }

        /**
         * When garbage-collected, the receiver unregisters itself, but only if the outer processor
         * still has a Context.
         */
        @Override
        protected void finalize() throws Throwable {
            if (authContext != null && authContext.getContext() != null) {
                LocalBroadcastHelper.getInstance(authContext.getContext().getApplicationContext())
                    .unregister(this);
            }
            super.finalize();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any failure while dispatching is logged and swallowed.
            try {
                if (authContext != null && authContext.getAuthCallback() != null
                    && intent.hasExtra("K_CALLBACK_RESULTDATA")) {
                    Bundle extra = intent.getBundleExtra("K_CALLBACK_RESULTDATA");

                    // A missing type counts as success (1), and types other than 1, 2 and 3 are
                    // ignored. For example, a Bundle with type 2 and no error code reaches onError
                    // with -1.
                    int type = extra.getInt("K_CALLBACK_TYPE", 1);

                    if (type == 1) {
                        authContext.getAuthCallback().onSuccess(getAuthContext(), extra);

                    } else if (type == 2) {
                        int code = -1;
                        if (extra != null) {
                            code = extra.getInt("K_CALLBACK_ERRORCODE", -1);
                        }

                        authContext.getAuthCallback().onError(getAuthContext(), code, extra);
                    } else if (type == 3) {
                        String message = null;
                        if (extra != null) {
                            // onMessage receives null when K_CALLBACK_MESSAGE is absent.
                            message = extra.getString("K_CALLBACK_MESSAGE", null);
                        }

                        authContext.getAuthCallback().onMessage(getAuthContext(), message, extra);
                    }
                }
            } catch (Throwable ignored) {
                LogUtil.error("AuthActivityProcessor", ignored);
            }
        }
    }
}
