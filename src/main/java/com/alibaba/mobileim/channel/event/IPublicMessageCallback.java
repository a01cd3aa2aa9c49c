package com.alibaba.mobileim.channel.event;

/**
 * Told of messages of public accounts.
 */
public interface IPublicMessageCallback {
}
