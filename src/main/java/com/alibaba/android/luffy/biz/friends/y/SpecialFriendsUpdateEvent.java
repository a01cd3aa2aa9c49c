/*
 * Empty event type with no fields; it carries no data beyond its type.
 */
package com.alibaba.android.luffy.biz.friends.y;

public class SpecialFriendsUpdateEvent {
}
