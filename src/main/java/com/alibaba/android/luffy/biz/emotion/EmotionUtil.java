/*
 * Collects emotion data into flat arrays: drawable resource ids from the emotion_resource array
 * resource, and the emotion strings of the six Emotion pages.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.content.res.TypedArray;

import com.alibaba.android.luffy.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionUtil {

    /**
     * Always returns exactly 140 slots, read by index from the typed array. An entry that is not a
     * resource reference yields 0.
     */
    public static int[] getEmotionResourceArray(Context context) {
        int[] resources = new int[140];
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.emotion_resource);
        for (int i = 0; i < resources.length; ++i) {
            resources[i] = typedArray.getResourceId(i, 0);
        }

        return resources;
    }

    /**
     * Strings are appended page by page, DATA_FIRST through DATA_SIX, each page keeping its own
     * order. An index into the result therefore counts across all six pages.
     */
    public static String[] getEmotionUnicodeArray() {
        List<String> array = new ArrayList<>();
        for (int i = 0; i < Emotion.DATA_FIRST.length; i++) {
            array.add(Emotion.DATA_FIRST[i].getEmotion());
        }

        for (int i = 0; i < Emotion.DATA_SECOND.length; i++) {
            array.add(Emotion.DATA_SECOND[i].getEmotion());
        }

        for (int i = 0; i < Emotion.DATA_THIRD.length; i++) {
            array.add(Emotion.DATA_THIRD[i].getEmotion());
        }

        for (int i = 0; i < Emotion.DATA_FOUR.length; i++) {
            array.add(Emotion.DATA_FOUR[i].getEmotion());
        }

        for (int i = 0; i < Emotion.DATA_FIVE.length; i++) {
            array.add(Emotion.DATA_FIVE[i].getEmotion());
        }

        for (int i = 0; i < Emotion.DATA_SIX.length; i++) {
            array.add(Emotion.DATA_SIX[i].getEmotion());
        }

        return array.toArray(new String[array.size()]);
    }
}
