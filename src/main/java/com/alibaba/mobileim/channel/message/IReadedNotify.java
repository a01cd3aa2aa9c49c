package com.alibaba.mobileim.channel.message;

/**
 * Notice that a conversation was read up to a time.
 */
public interface IReadedNotify {
}
