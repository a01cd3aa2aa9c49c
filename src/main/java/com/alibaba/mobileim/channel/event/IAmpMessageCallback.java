package com.alibaba.mobileim.channel.event;

/**
 * Marks a receiver of the AMP (message platform) messages that the channel dispatches to.
 */
public interface IAmpMessageCallback {
}
