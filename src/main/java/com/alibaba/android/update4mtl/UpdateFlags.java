/*
 * Holds a single compile-time boolean constant, set to true.
 */
package com.alibaba.android.update4mtl;

public final class UpdateFlags {

    public static final boolean enabled = true;
}
