package com.alibaba.android.luffy.biz.facelink.event;

/**
 * Marker event: the other user's face was updated; receivers act on its type alone.
 */
public class FaceOtherUpdateFaceEvent {
}
