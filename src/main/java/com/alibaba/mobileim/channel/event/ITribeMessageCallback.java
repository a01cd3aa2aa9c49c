package com.alibaba.mobileim.channel.event;

/**
 * Told of tribe messages.
 */
public interface ITribeMessageCallback {
}
