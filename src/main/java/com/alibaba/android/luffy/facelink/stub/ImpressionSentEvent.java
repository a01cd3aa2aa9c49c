/*
 * Empty class with no fields; only its type identifies it.
 */
package com.alibaba.android.luffy.facelink.stub;

public class ImpressionSentEvent {
}
