/*
 * Stores the Application in a static field, then initializes logging, preferences, Realm storage,
 * file cache paths, system utilities and remind counts in a fixed order. init must run before
 * getApplication returns anything but null.
 */
package com.alibaba.android.rainbow_infrastructure;

import android.app.Application;

import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class RainbowSdk {
    /**
     * Public and mutable; init writes it and getApplication reads it.
     */
    public static Application application;

    public static void init(Application context) {
        application = context;
        LogUtils.init(context, null);

        // 初始化存储sp的类
        PreferenceUtils.getInstance().init(context);
        RealmManager.getInstance().init(context);
        // 初始化文件缓存路径
        RainbowFileUtil.initRainbowFilePath();
        SystemUtils.init(context);

        RemindCountManager.getInstance().init(context);
    }

    public static Application getApplication() {
        return application;
    }
}
