/*
 * Keeps per-user cloud settings and the sync services in step with in-process login, logout and
 * kick-out broadcasts. The constructor registers a new receiver with LocalBroadcastManager on
 * every call, so building two registrars delivers each broadcast twice.
 */
package com.alibaba.wukong.auth;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.settings.CloudSettingServiceImpl;
import com.alibaba.wukong.sync.SyncParaService;
import com.alibaba.wukong.sync.SyncService;
import com.alibaba.wukong.upload.UploadService;

public class AuthReceiverRegistrar {
  public AuthReceiverRegistrar(Context context) {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.alibaba.wukong.auth.LOGIN");
    intentFilter.addAction("com.alibaba.wukong.auth.KICKOUT");
    intentFilter.addAction("com.alibaba.wukong.auth.LOGOUT");
    LocalBroadcastManager
      .getInstance(context)
      .registerReceiver(new AuthActionReceiver(), intentFilter);
  }

  class AuthActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.alibaba.wukong.auth.LOGIN".equals(action)) {
        // A missing openId extra yields 0, the same value that logout saves.
        long openId = intent.getLongExtra("openId", 0);
        String domain = intent.getStringExtra("domain");

        CloudSettingServiceImpl.getInstance().saveSettings(openId, domain);
        resetSyncServices();
      } else if ("com.alibaba.wukong.auth.LOGOUT".equals(action)
                 || "com.alibaba.wukong.auth.KICKOUT".equals(action)) {
        // Logout and kick-out are handled the same way: the settings are saved with no user.
        CloudSettingServiceImpl.getInstance().saveSettings(0, null);
        resetSyncServices();
      }

      // Runs for every action the filter admits, after any settings save and service reset.
      TraceLogger.init(context, WKManager.getExecutor());
    }

    /**
     * Resets the sync, upload and sync-parameter services in that order after each identity
     * change.
     */
    private void resetSyncServices() {
      SyncService.getInstance().reset();
      UploadService.getInstance().reset();
      SyncParaService.getInstance().reset();
    }
  }

}
