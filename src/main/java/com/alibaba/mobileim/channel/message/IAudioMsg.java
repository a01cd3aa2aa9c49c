package com.alibaba.mobileim.channel.message;

/**
 * A message of the kind the name tells, as the channel hands it on.
 */
public interface IAudioMsg extends IMsg {
}
