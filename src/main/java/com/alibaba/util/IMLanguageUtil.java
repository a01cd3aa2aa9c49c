package com.alibaba.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the IM kit shows: the device's.
 */
public class IMLanguageUtil {

    /** The current language, e.g. "zh_CN". */
    public static String getCurLanguage() {
        return Locale.getDefault().toString();
    }

    /** Puts the device's language back on {@code context}'s resources when it differs (a web view can change it). */
    public static void changeLanguageIfChanged(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale current = Locale.getDefault();
        if (!current.equals(config.locale)) {
            config.setLocale(current);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
