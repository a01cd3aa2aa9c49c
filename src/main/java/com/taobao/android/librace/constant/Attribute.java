/*
 * Declares a source-retained annotation whose thirty int constants, numbered 0 through 29 without
 * gaps, name attribute codes. The annotation can mark int parameters or fields to document which
 * values belong there, while the constants stay plain compile-time ints usable anywhere.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention drops the annotation at compile time, so reflection cannot read it; only the
 * constant values survive, inlined where they are used.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Attribute {

    int ATTRIBUTE_0 = 0;

    int ATTRIBUTE_1 = 1;

    int ATTRIBUTE_2 = 2;

    int ATTRIBUTE_3 = 3;

    int ATTRIBUTE_4 = 4;

    int ATTRIBUTE_5 = 5;

    int ATTRIBUTE_6 = 6;

    int ATTRIBUTE_7 = 7;

    int ATTRIBUTE_8 = 8;

    int ATTRIBUTE_9 = 9;

    int ATTRIBUTE_10 = 10;

    int ATTRIBUTE_11 = 11;

    int ATTRIBUTE_12 = 12;

    int ATTRIBUTE_13 = 13;

    int ATTRIBUTE_14 = 14;

    int ATTRIBUTE_15 = 15;

    int ATTRIBUTE_16 = 16;

    int ATTRIBUTE_17 = 17;

    int ATTRIBUTE_18 = 18;

    int ATTRIBUTE_19 = 19;

    int ATTRIBUTE_20 = 20;

    int ATTRIBUTE_21 = 21;

    int ATTRIBUTE_22 = 22;

    int ATTRIBUTE_23 = 23;

    int ATTRIBUTE_24 = 24;

    int ATTRIBUTE_25 = 25;

    int ATTRIBUTE_26 = 26;

    int ATTRIBUTE_27 = 27;

    int ATTRIBUTE_28 = 28;

    int ATTRIBUTE_29 = 29;
}
