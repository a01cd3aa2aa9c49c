package com.alibaba.mobileim;

import android.app.Application;
import android.content.res.Resources;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.lib.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.utils.YWSearchUtil;

/**
 * The process-wide state of the IM kit that YWAPI.init sets, kept by the IM channel: the
 * application (its context and resources), the app key and the kit's app id.
 */
public class YWChannel {

    static void prepare(Application application, String appKey) {
        IMChannel.prepare(application, appKey);
    }

    public static Application getApplication() {
        return IMChannel.getApplication();
    }

    public static Resources getResources() {
        return getApplication().getResources();
    }

    /** The id of the app's resource of this type ("drawable", "string", ...) and name; 0 if none. */
    public static int getIdByName(String type, String name) {
        return getResources().getIdentifier(name, type, getApplication().getPackageName());
    }

    public static String getAppKey() {
        return IMChannel.getAppKey();
    }

    public static int getAppId() {
        return IMChannel.getAppId();
    }

    public static ClassLoader getClassLoader() {
        return YWChannel.class.getClassLoader();
    }

    private static final YWChannel sInstance = new YWChannel();
    private NetWorkState mNetWorkState;

    public static YWChannel getInstance() {
        return sInstance;
    }

    /** The device's network, watched for the kit's screens and accounts. */
    public synchronized NetWorkState getNetWorkState() {
        if (mNetWorkState == null) {
            mNetWorkState = new NetWorkState(getApplication());
        }
        return mNetWorkState;
    }

    /** Loads the pinyin table that spells names, so sorting the first contact list does not wait for it. */
    public static void initPinyin() {
        YWSearchUtil.generateFirstChar("\u4e2d");
    }
}
