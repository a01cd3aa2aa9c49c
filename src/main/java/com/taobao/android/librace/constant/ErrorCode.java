/*
 * Lists six error codes numbered 1 to 6, with no zero entry, as int constants in a source-only
 * annotation.
 */
package com.taobao.android.librace.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {

    int ERROR_CODE_1 = 1;

    int ERROR_CODE_2 = 2;

    int ERROR_CODE_3 = 3;

    int ERROR_CODE_4 = 4;

    int ERROR_CODE_5 = 5;

    int ERROR_CODE_6 = 6;

}
