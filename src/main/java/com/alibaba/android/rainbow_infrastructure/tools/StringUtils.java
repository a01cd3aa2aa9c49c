/*
 * Static text helpers: the place-name methods trim a trailing 市 from the city, then pass all parts
 * to one joiner that drops empty parts and puts "·" between the rest. The other methods join
 * arrays or lists with commas, scan text for symbol characters, measure text width with a Paint,
 * and format or parse times, some by passing the call on to StringUtil.
 */
package com.alibaba.android.rainbow_infrastructure.tools;

import android.graphics.Paint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Text helpers: place names joined with "·", list joining, safe text measuring.
 */
public class StringUtils {
    private static final String PLACE_SEPARATOR = "·";
    private static final String CITY_SUFFIX = "市";

    /**
     * "杭州市" -> "杭州"; null stays null.
     */
    public static String trimCityName(String city) {
        // The length check keeps a lone "市" as it is, because stripping it would leave an empty
        // name that joinPlaces would then drop.
        if (city != null && city.length() > 1 && city.endsWith(CITY_SUFFIX)) {
            return city.substring(0, city.length() - CITY_SUFFIX.length());
        }
        return city;
    }

    /**
     * Null and empty names are skipped, so "·" appears only between kept names: ("中国", "", "西湖")
     * gives "中国·西湖". If every name is empty the result is "", not null.
     */
    private static String joinPlaces(String... names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Putting the separator before each name except the first avoids a leading or trailing
            // "·".
            if (builder.length() > 0) {
                builder.append(PLACE_SEPARATOR);
            }
            builder.append(name);
        }
        return builder.toString();
    }

    public static String combineCityAndAoiName(String city, String aoiName) {
        return joinPlaces(trimCityName(city), aoiName);
    }

    public static String combineCityAoiPoiName(String city, String aoiName, String poiName) {
        return joinPlaces(trimCityName(city), aoiName, poiName);
    }

    public static String combineCountryCityAoiName(String country, String city, String aoiName) {
        return joinPlaces(country, trimCityName(city), aoiName);
    }

    public static String combineCountryCityAoiPoiName(String country, String city, String aoiName, String poiName) {
        return joinPlaces(country, trimCityName(city), aoiName, poiName);
    }

    /**
     * Comma-joined; null for a null or empty array.
     */
    public static String arrayToString(String[] array) {
        // An empty array gives null rather than "", so callers can tell "no values" apart from a
        // joined result.
        if (array == null || array.length == 0) {
            return null;
        }
        return TextUtils.join(",", array);
    }

    public static String listToString(List<String> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return TextUtils.join(",", list);
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // The scan goes one UTF-16 char at a time, so any character outside the Basic Multilingual
        // Plane matches through its SURROGATE halves.
        for (int i = 0; i < text.length(); i++) {
            int type = Character.getType(text.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text width in pixels, rounded up; 0 for empty text or when the paint fails on it.
     */
    public static int measureTextSafely(Paint paint, String text) {
        if (paint == null || TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // The width is rounded up so the text is never clipped: 12.3 px becomes 13.
            return (int) Math.ceil(paint.measureText(text));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String timeLongToString(long time, String format) {
        return StringUtil.timeLongToString(time, format);
    }

    /**
     * Formats a duration or instant in GMT, so a remaining time of 90 s with "mm分ss秒" gives
     * "01分30秒".
     */
    public static String timeLongToGMTString(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Without GMT the default zone would shift the value; in UTC+8, 90 000 ms with "HH:mm"
        // would print "08:01" instead of "00:01".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(new Date(time));
    }

    public static long stringToLong(String time, String format) {
        return StringUtil.stringToLong(time, format);
    }
}
