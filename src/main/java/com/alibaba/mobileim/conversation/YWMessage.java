package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

import java.io.Serializable;
import java.util.Map;

/**
 * A message of the IM kit: its id, time, author, content and body, send and read state and extra
 * info. Message is the kit's implementation.
 */
public abstract class YWMessage implements Serializable {

    public abstract long getMsgId();

    public abstract int getSubType();

    public abstract long getTime();

    public abstract long getTimeInMillisecond();

    public abstract String getConversationId();

    public abstract String getAuthorId();

    public abstract String getAuthorUserId();

    public abstract String getAuthorAppkey();

    public abstract String getAuthorName();

    public abstract String getAuthorUserName();

    public abstract void setMessageAuthor(IYWContact sender);

    public abstract String getContent();

    public abstract void setContent(String content);

    public abstract YWMessageBody getMessageBody();

    public abstract YWMessageType.SendState getHasSend();

    public abstract int getMsgReadStatus();

    public abstract void setMsgReadStatus(int readStatus);

    public abstract int getAtFlag();

    public abstract boolean getNeedSave();

    public abstract void setNeedSave(boolean needSave);

    public abstract void setIsLocal(boolean isLocal);

    public abstract Map<String, String> getMsgExInfo();

    public abstract void addMsgExInfo(String key, String value);

    /** How the receiver's device is told of the message when the app is not running. */
    public abstract void setPushInfo(YWPushInfo pushInfo);

    /** What a client that cannot show the message shows or does instead. */
    public abstract void setDegradeInfo(YWMessageDegradeInfo degradeInfo);

    public abstract YWMessageDegradeInfo getDegradeInfo();
}
