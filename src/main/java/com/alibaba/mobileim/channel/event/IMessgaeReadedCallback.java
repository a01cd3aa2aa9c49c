package com.alibaba.mobileim.channel.event;

/**
 * Told when the other side has read messages.
 */
public interface IMessgaeReadedCallback {
}
