/*
 * Wraps the default EventBus so register and unregister check isRegistered first, which turns
 * repeated or unmatched calls into no-ops rather than errors.
 */
package com.alibaba.android.luffy.tools;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
