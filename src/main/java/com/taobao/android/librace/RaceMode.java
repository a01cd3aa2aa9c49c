/*
 * Three public int constants with the values 0, 1 and 2.
 */
package com.taobao.android.librace;

public class RaceMode {

    public static final int MODE_ZERO = 0;

    public static final int MODE_ONE = 1;

    public static final int MODE_TWO = 2;

}
