package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The kit's cache of smiley pictures, one per process.
 */
public class IMSmilyCache {

    private static IMSmilyCache sInstance;

    public static synchronized IMSmilyCache getInstance() {
        if (sInstance == null) {
            sInstance = new IMSmilyCache();
        }
        return sInstance;
    }

    /**
     * The text with its smiley codes as pictures of the column width; the kit holds no smiley
     * pictures, so the text comes back as it is. cacheResult keeps the result for the same text.
     */
    public CharSequence getSmilySpan(Context context, String text, int columnWidth, boolean cacheResult) {
        if (text == null) {
            return null;
        }
        CharSequence span = mSpanCache.get(text);
        if (span == null) {
            span = new SpannableStringBuilder(text);
            if (cacheResult) {
                mSpanCache.put(text, span);
            }
        }
        return span;
    }

    private final Map<String, CharSequence> mSpanCache = new HashMap<String, CharSequence>();
}
