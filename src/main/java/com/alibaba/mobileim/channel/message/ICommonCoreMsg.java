package com.alibaba.mobileim.channel.message;

/**
 * A message that the channel's core carries for every kind of conversation.
 */
public interface ICommonCoreMsg extends IMsg {
}
