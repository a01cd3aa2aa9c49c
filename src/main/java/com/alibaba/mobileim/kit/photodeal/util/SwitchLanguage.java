package com.alibaba.mobileim.kit.photodeal.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Shows a screen in a given language ("zh", "en", "zh_TW", ...) instead of the system's.
 */
public class SwitchLanguage {

    public static void switchLanguage(Context context, String language) {
        String[] parts = language.split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
