/*
 * Declares the app-facing push API: start-up with an app key and listener, client id, tags, push
 * on and off, notification icon and sound, reading a pushed intent, and server time.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.content.Intent;

/**
 * The app's entry to the push channel.
 */
public interface IPushManager {

    void init(Context context, String appKey, PushListener listener);

    TCMResult<String> getClientId();

    TCMResult<Boolean> setTag(String tags);

    TCMResult<Boolean> unsetTag(String tags);

    String getMessageType(Intent intent);

    String getMessage(Intent intent);

    String getMessageSign(Intent intent);

    TCMResult<Boolean> enablePush();

    TCMResult<Boolean> disablePush();

    void setNoticeAppIcon(int appIcon);

    void setNoticeSound(int appNoticeSound);

    long getServiceTime();
}
