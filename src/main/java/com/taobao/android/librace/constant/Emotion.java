/*
 * Defines six emotion codes, 0 through 5, as int constants in a source-only annotation.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Emotion {

    int EMOTION_0 = 0;

    int EMOTION_1 = 1;

    int EMOTION_2 = 2;

    int EMOTION_3 = 3;

    int EMOTION_4 = 4;

    int EMOTION_5 = 5;
}
