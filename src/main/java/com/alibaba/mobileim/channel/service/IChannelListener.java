package com.alibaba.mobileim.channel.service;

/**
 * Listener a binder of the IM channel hands on.
 */
public interface IChannelListener {
}
