/*
 * A final class with only a private constructor, so it cannot be instantiated from outside.
 */
package com.taobao.android.librace;

public final class RaceHelper {

    //禁止调用
    private RaceHelper() {

    }
}
