/*
 * Clears per-user in-process state whenever the local broadcast bus reports a login, logout or
 * kickout. The constructor registers an AuthChangeReceiver for those three actions. Its onReceive
 * dispatches to resetAuthState, which first refreshes the database name held by ImContext. It then
 * empties the message, conversation and user caches and resets the read-status, view-receipt,
 * task-queue and message-service singletons.
 */
package com.alibaba.wukong.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.wukong.analytics.TraceLogger;

public class AuthStateObserver {
    public AuthStateObserver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alibaba.wukong.auth.LOGIN");
        filter.addAction("com.alibaba.wukong.auth.KICKOUT");
        filter.addAction("com.alibaba.wukong.auth.LOGOUT");

        // LocalBroadcastManager delivers only intents broadcast through it inside this process,
        // and nothing here unregisters the receiver.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(new AuthChangeReceiver(), filter);
    }

    class AuthChangeReceiver extends BroadcastReceiver {

        private void resetAuthState() {
            TraceLogger.i("[Auth] auth change reset");

            // Runs before the caches are cleared; UserScopedService reads this name as the user id
            // that scopes ConfigStore's database calls.
            ImContext.getInstance().refreshDbName();

            ServiceHub.getInstance().getMessageCache().clear();
            ServiceHub.getInstance().getConversationStore().clear();
            ServiceHub.getInstance().getUserCache().clear();

            ReadStatusBatcher.getInstance().reset();
            ViewReceiptManager.getInstance().reset();
            ConversationTaskQueue.reset();
            MessageServiceImpl.getInstance().clear();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both recognised branches perform the same reset; any other action falls through and
            // nothing happens.
            String action = intent.getAction();

            //login
            if ("com.alibaba.wukong.auth.LOGIN".equals(action)) {
                resetAuthState();
            }
            //logout or kicked out
            else if ("com.alibaba.wukong.auth.LOGOUT".equals(action) || "com.alibaba.wukong.auth.KICKOUT".equals(action)) {
                resetAuthState();
            }
        }
    }
}
