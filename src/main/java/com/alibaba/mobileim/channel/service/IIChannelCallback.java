package com.alibaba.mobileim.channel.service;

/**
 * Told the answer of the channel's server to one command: the command id and its data, or the
 * error code.
 */
public interface IIChannelCallback {

    void ResponseSuccess(int cmdid, byte[] data);

    void ResponseFail(int cmdid, int errcode, byte[] data);
}
