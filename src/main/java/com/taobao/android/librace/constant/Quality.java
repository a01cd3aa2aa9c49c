/*
 * Defines four quality codes, 0 through 3, as int constants in a source-only annotation.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Quality {

    int QUALITY_0 = 0;

    int QUALITY_1 = 1;

    int QUALITY_2 = 2;

    int QUALITY_3 = 3;
}
