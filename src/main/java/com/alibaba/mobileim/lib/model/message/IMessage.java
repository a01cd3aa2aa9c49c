package com.alibaba.mobileim.lib.model.message;

/**
 * A message of the kit as the chat and the store read it, beside what YWMessage offers.
 */
public interface IMessage {

    long getID();

    String getResource();

    void setResource(String resource);

    String getService();

    String getDegrade_text();

    int getDuration();

    String getMessageTimeVisable();

    String getMsgExInfo(String key);

    int getCustomMsgSubType();

    double getLongitude();

    double getLatitude();

    void setExtraStr3(String content);

    void setLocallyHideMessage(boolean hide);

    boolean isLocallyHideMessage();
}
