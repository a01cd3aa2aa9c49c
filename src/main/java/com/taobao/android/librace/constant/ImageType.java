/*
 * Declares nine image-type codes, 0 through 8, as compile-time int constants inside an annotation
 * that is kept only in source.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ImageType {

    int IMAGE_TYPE_0 = 0;

    int IMAGE_TYPE_1 = 1;

    int IMAGE_TYPE_2 = 2;

    int IMAGE_TYPE_3 = 3;

    int IMAGE_TYPE_4 = 4;

    int IMAGE_TYPE_5 = 5;

    int IMAGE_TYPE_6 = 6;

    int IMAGE_TYPE_7 = 7;

    int IMAGE_TYPE_8 = 8;
}
