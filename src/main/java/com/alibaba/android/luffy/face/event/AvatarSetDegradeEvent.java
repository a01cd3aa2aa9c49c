package com.alibaba.android.luffy.face.event;

/**
 * Has no fields or methods.
 */
public class AvatarSetDegradeEvent {
}
