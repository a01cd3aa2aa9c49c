/*
 * Boots the IM SDK once and then hands out service instances. launch initialises the database with
 * encryption, records the SDK version, picks media base URLs by environment, initialises auth and
 * ImContext, and constructs the push, sync and auth-state helpers. getIMService refuses to run
 * until launch has finished.
 */
package com.alibaba.wukong.im;

import android.content.Context;

import com.alibaba.bee.DBManager;
import com.alibaba.wukong.WKConstants;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.auth.AuthService;

public class IMEngine {

    private static volatile boolean mInitialized;

    public synchronized static boolean isInitialized() {
        return mInitialized;
    }

    public synchronized static void launch(Context context) {
        // Repeat calls return here, so the setup runs at most once.
        if (mInitialized) {
            return;
        }

        DBManager.getInstance().init(context);
        DBManager.getInstance().setCryptEnabled(true);

        WKManager.setVersion("im", 36);
        WKManager.setVersionName("im", SdkVersion.getVersion());

        if(WKManager.getEnvironment() == WKConstants.Environment.DEBUG){
            MediaIdUtils.initBaseUrls("https://static-daily.example");
        } else {
            MediaIdUtils.initBaseUrls("https://static-release.example");
        }

        AuthService.getInstance().init(context);

        ImContext.getInstance().init(context);

        new PushHandlerRegistry();
        new SyncRegistrar();
        new AuthStateObserver(context);

        // Set last, so if any step above throws, the flag stays false and getIMService keeps
        // rejecting calls.
        mInitialized = true;
    }

    private static void verify() {
        if (!mInitialized) {
            throw new RuntimeException("please call IMEngine.launch method first");
        }
    }

    public static <T> T getIMService(Class<T> serviceClass) {
        verify();
        return ServiceHub.getInstance().getService(serviceClass);
    }
}
