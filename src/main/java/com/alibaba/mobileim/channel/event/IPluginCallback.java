package com.alibaba.mobileim.channel.event;

/**
 * Told of the server's plug-in notices.
 */
public interface IPluginCallback {
}
