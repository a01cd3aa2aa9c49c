/*
 * Handles sync data registered under the number 12100 by replacing the device id and ending the
 * session. The ack is sent first, before any checks; only the first AuthPair is used, its key
 * becoming the new device id and its value the kick-out message, and LWP.logout follows the
 * kick-out.
 */
package com.alibaba.wukong.auth;

import android.content.Context;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.sync.SyncAck;
import com.alibaba.wukong.sync.SyncParaDataHandler;
import com.selrovel.protocol.android.LWP;

import java.util.List;

public class ResetSyncHandler extends SyncParaDataHandler<AuthPair> {

    private AuthManager authManager;

    public ResetSyncHandler(AuthManager authManager) {
        super(12100, AuthPair.class);
        this.authManager = authManager;
    }

    @Override
    public void onReceived(List<AuthPair> datas, SyncAck ack) {
        ack.success();

        if (datas == null || datas.isEmpty()) {
            return;
        }

        AuthPair p = datas.get(0);
        if (p == null) {
            return;
        }

        Context context = AuthService.getInstance().getContext();
        TraceLogger.w("[Base] did reset %s -> %s", DeviceInfoProvider.getDeviceId(context), p.key);
        DeviceInfoProvider.setDeviceId(context, p.key);

        if (authManager != null)
            authManager.kickOut(p.value);

        LWP.logout();
    }
}
