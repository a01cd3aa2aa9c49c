/*
 * Declares six orientation codes, 0 through 5, as compile-time int constants inside an annotation
 * kept only in source.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Orientation {

    int ORIENTATION_0 = 0;

    int ORIENTATION_1 = 1;

    int ORIENTATION_2 = 2;

    int ORIENTATION_3 = 3;

    int ORIENTATION_4 = 4;

    int ORIENTATION_5 = 5;
}
