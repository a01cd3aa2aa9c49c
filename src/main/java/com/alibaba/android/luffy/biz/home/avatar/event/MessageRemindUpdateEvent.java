/*
 * Field-less marker type, so instances carry no data beyond their class.
 */
package com.alibaba.android.luffy.biz.home.avatar.event;

public class MessageRemindUpdateEvent {
}
