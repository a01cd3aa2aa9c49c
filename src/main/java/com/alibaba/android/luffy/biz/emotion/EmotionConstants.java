/*
 * Shared constants for the emotion package: two mode values, a placeholder code point and a string
 * key.
 */
package com.alibaba.android.luffy.biz.emotion;

public class EmotionConstants {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CUSTOM = 1;

    public static final int PLACEHOLDER_CODE_POINT = 0x1F000;

    public static final String EXTRA_EMOTION_DATA = "extra_emotion_data";
}
