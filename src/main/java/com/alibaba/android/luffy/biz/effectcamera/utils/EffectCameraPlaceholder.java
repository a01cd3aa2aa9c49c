/*
 * Declares an empty class, with no fields or methods, in the camera utilities package.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

public class EffectCameraPlaceholder {
}
