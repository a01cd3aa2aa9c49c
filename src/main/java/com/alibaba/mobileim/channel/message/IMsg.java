package com.alibaba.mobileim.channel.message;

import java.util.List;
import java.util.Map;

/**
 * A message as the IM channel carries it: ids, time, author, type, content, extra info and the
 * security tips the server attached.
 */
public interface IMsg {

    long getMsgId();

    long getRealMsgId();

    long getTime();

    int getSubType();

    String getAuthorId();

    String getAuthorName();

    String getContent();

    Map<String, String> getMsgExInfo();

    List<String> getSecurityTips();
}
