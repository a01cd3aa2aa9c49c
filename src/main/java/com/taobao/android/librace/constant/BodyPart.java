/*
 * Groups twenty-three body-part codes, 0 through 22, as int constants inside a source-retained
 * annotation; the values are contiguous, so a code can also index a 23-entry array.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The compiler inlines each constant, so changing a value means recompiling every user.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BodyPart {

    int BODY_PART_0 = 0;

    int BODY_PART_1 = 1;

    int BODY_PART_2 = 2;

    int BODY_PART_3 = 3;

    int BODY_PART_4 = 4;

    int BODY_PART_5 = 5;

    int BODY_PART_6 = 6;

    int BODY_PART_7 = 7;

    int BODY_PART_8 = 8;

    int BODY_PART_9 = 9;

    int BODY_PART_10 = 10;

    int BODY_PART_11 = 11;

    int BODY_PART_12 = 12;

    int BODY_PART_13 = 13;

    int BODY_PART_14 = 14;

    int BODY_PART_15 = 15;

    int BODY_PART_16 = 16;

    int BODY_PART_17 = 17;

    int BODY_PART_18 = 18;

    int BODY_PART_19 = 19;

    int BODY_PART_20 = 20;

    int BODY_PART_21 = 21;

    int BODY_PART_22 = 22;
}
