/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

public class EffectCameraHelper {
}
