package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the IM kit's screens.
 */
public class IMUtil {

    /** The page name statistics use for an activity: its class's simple name. */
    public static String getActivityPageName(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    /**
     * Free space of the external storage in MB: 0 when it is not mounted, -1 when it can't be
     * read.
     */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Whether the character is an English letter. */
    public static boolean isEnglishOnly(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** The time of day, as hours and minutes ("HH:mm"). */
    public static String getHourMinFormatTime(long timeInMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /** Whether the contact has both a user id and an app key; logs the faulty contact if not. */
    public static boolean dealIfNotHasUseridAndAppkeyContact(IYWContact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getUserId()) || TextUtils.isEmpty(contact.getAppKey())) {
            WxLog.w("IMUtil", "contact without userId or appKey: " + (contact == null ? null
                    : contact.getUserId() + "/" + contact.getAppKey()));
            return false;
        }
        return true;
    }
}
