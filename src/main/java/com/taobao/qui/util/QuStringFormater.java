package com.taobao.qui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of values shown by the kit's views.
 */
public class QuStringFormater {

    /** The time of day of {@code millis}, as HH:mm. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
