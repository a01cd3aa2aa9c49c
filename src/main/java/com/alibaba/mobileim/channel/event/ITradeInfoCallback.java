package com.alibaba.mobileim.channel.event;

/**
 * Told of trade notices.
 */
public interface ITradeInfoCallback {
}
