package com.alibaba.android.luffy.biz.home.message.event;

/**
 * Posted on the EventBus whenever the message page has (re)loaded its conversation list.
 */
public class MessageRefreshEvent {
}
