/*
 * Empty event type that carries no data, so only its class tells it apart from other events.
 */
package com.alibaba.android.luffy.biz.home.message.events;

public class UpdateMessageEvent {

    public UpdateMessageEvent() {
    }
}
