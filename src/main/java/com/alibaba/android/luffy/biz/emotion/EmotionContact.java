/*
 * Shared constants for the emotion picker.
 */
package com.alibaba.android.luffy.biz.emotion;

public class EmotionContact {

    /**
     * Marks the delete entry that ends each Emotion table.
     */
    public static final int EMOTION_DELETE_ITEM = 0x1F000;

    public static final String EXTRA_EMOTION_DATA = "extra_emotion_data";

    public static final int KEY_TYPE_EDITTEXT = 0;
    public static final int KEY_TYPE_EMOTION = 1;
}
