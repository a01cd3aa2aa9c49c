package com.alibaba.android.luffy.tools;

/**
 * Posted on the event bus when contacts' avatars changed, so lists showing them redraw.
 */
public class AvatarRefreshEvent {
}
