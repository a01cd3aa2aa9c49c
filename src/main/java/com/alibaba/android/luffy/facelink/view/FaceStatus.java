/*
 * Two int flags held as plain constants: off is 0 and on is 1.
 */
package com.alibaba.android.luffy.facelink.view;

public class FaceStatus {

    public static final int FLAG_OFF = 0;

    public static final int FLAG_ON = 1;

}
