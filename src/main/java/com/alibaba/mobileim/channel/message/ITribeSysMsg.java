package com.alibaba.mobileim.channel.message;

/**
 * A tribe's system message: its kind and the tribe information it carries.
 */
public interface ITribeSysMsg extends IMsg {

    int getTribeSysMsgType();

    String getTribeInfo();
}
