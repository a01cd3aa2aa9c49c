/*
 * Declares a class with only a private constructor, so it cannot be instantiated and holds no
 * members.
 */
package com.taobao.android.pixelai;

public final class PixelaiUtils {

  private PixelaiUtils() {}

}
