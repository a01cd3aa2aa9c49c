/*
 * Defines five gender codes, 0 through 4, as int constants in a source-only annotation.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Gender {

    int GENDER_0 = 0;

    int GENDER_1 = 1;

    int GENDER_2 = 2;

    int GENDER_3 = 3;

    int GENDER_4 = 4;
}
