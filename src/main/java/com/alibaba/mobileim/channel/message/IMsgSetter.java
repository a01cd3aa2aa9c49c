package com.alibaba.mobileim.channel.message;

/**
 * A message whose state the channel sets when it is sent or read.
 */
public interface IMsgSetter {

    void setMsgReadStatus(int readStatus);
}
