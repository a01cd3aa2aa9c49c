package com.alibaba.mobileim.channel.message;

/**
 * An image, or a message degraded to text, as a tribe carries it: its id, resource, picture and
 * picture size, the service it came from and the text shown when it can't be shown.
 */
public interface ITribeImageMsg extends IMsg {

    long getID();

    String getResource();

    String getPic();

    int getPicW();

    int getPicH();

    String getService();

    String getDegrade_text();

    int getCustomMsgSubType();
}
