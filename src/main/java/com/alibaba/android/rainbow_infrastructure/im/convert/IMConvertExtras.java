/*
 * Declares a public class that has no fields or methods.
 */
package com.alibaba.android.rainbow_infrastructure.im.convert;

public class IMConvertExtras {
}
