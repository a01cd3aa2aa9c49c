/*
 * Declares the optional vendor push module: support check, debug switch, start-up with its id and
 * keys, and reading a pushed intent's type and message.
 */
package com.alibaba.tcms.mipush.interfacex;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * The Xiaomi push module, when the app ships it.
 */
public interface IMiPushManager {

    boolean isSupportMiPush();

    void setDebug(boolean debug);

    void init(Context context, String miPushAppId, String miPushAppKey, String appKey);

    int getPushType(Intent intent);

    MiPushMessage getPushMessage(Intent intent);

    String getPushString(Intent intent);
}
