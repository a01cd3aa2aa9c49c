/*
 * Holds seven detection-mode codes, 0 through 6, as compile-time int constants in a source-only
 * annotation.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DetectMode {

    int DETECT_MODE_0 = 0;

    int DETECT_MODE_1 = 1;

    int DETECT_MODE_2 = 2;

    int DETECT_MODE_3 = 3;

    int DETECT_MODE_4 = 4;

    int DETECT_MODE_5 = 5;

    int DETECT_MODE_6 = 6;
}
