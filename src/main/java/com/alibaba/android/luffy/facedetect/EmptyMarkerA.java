/*
 * Declares an empty public class with no fields or methods.
 */
package com.alibaba.android.luffy.facedetect;

public class EmptyMarkerA {
}
