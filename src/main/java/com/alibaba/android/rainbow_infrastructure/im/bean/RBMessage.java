/*
 * App-side view of one chat message: author and target details, ids, time, send and read state, a
 * typed RBMessageBody, group details and an extension map, each set through a plain setter. The
 * constructor keeps the source object as rawMsg, and extension lookups depend on it. When rawMsg
 * is an imported IM Message, getMsgExtInfo and getCustomExtinfo read that Message and ignore
 * msgExInfo; otherwise both read msgExInfo. The GIF helpers sit on top of getMsgExtInfo, so they
 * follow the same split.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageContent;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RBMessage implements Serializable {
    /**
     * A new RBMessage has msgReadStatus 0, equal to MSG_UNREADED_STATUS, until setMsgReadStatus
     * changes it.
     */
    public static final int MSG_READED_STATUS = 1;
    public static final int MSG_UNREADED_STATUS = 0;
    private String authorAvater;
    /**
     * 消息发送者ID
     */
    private String authorUserId;

    /**
     * 消息发送者名称
     */
    private String authorUserName;

    /**
     * 消息内容
     */
    private String content;
    /**
     * Untyped conversation object, held by reference and left out of toString.
     */
    private Object conversation;

    /**
     * 消息会话ID
     */
    private String conversationId;
    /**
     * 消息发送状态
     */
    private int hasSend;
    /**
     * 是否是本地消息
     */
    private boolean local;
    /**
     * 消息文件路径
     */
    private String localFile;
    /**
     * 消息本地ID
     */
    private String localId;
    /**
     * 消息body
     */
    private RBMessageBody messageBody;

    /**
     * 消息的扩展信息
     */
    private Map<String, String> msgExInfo;
    /**
     * 消息ID
     */
    private long msgId;
    /**
     * 消息的状态 0未读，1已读
     */
    private int msgReadStatus;
    /**
     * 消息预览地址
     */
    private String previewUrl;
    /**
     * 发送/下载 进度
     */
    private int progress;

    /**
     * 消息接收者ID
     */
    private String targetId;

    /**
     * 消息接收者名称
     */
    private String targetName;

    /**
     * 消息接收者头像
     */
    private String targetAvatar;

    /**
     * 消息发送者ID
     */
    private long senderId;

    /**
     * 消息发送时间
     */
    private long time;
    /**
     * recall, reallyUnRead and unRead are independent flags; nothing here sets one from another or
     * from msgReadStatus.
     */
    private boolean recall;
    private boolean reallyUnRead;
    private boolean unRead;
    /**
     * 原始消息
     */
    private Object rawMsg;

    /**
     * selected lives only on this object; toString omits it, along with conversation, localId,
     * previewUrl, senderId and recall.
     */
    private boolean selected;
    /**
     * 消息的类型
     */
    private int subType;

    /**
     * tribe defaults to false and atFlag to 0, while tribeId, tribeName, tribeIcon,
     * tribeSysMsgType and tribeChangerList start at 0 or null.
     */
    private boolean tribe = false;
    private long tribeId;
    private String tribeName;
    private String tribeIcon;
    private int tribeSysMsgType;
    /**
     * The list is stored and returned by reference, so changes made through either side are seen
     * by both.
     */
    private List<String> tribeChangerList;
    /**
     * 标识
     */
    private int atFlag = 0;

    /**
     * The only constructor; every other field keeps its default until set. A null msg is stored as
     * is and makes both extension lookups fall back to msgExInfo.
     */
    public RBMessage(Object msg) {
        this.rawMsg = msg;
    }

    /**
     * Static accessors that only return the two status constants.
     */
    public static int getMsgReadedStatus() {
        return MSG_READED_STATUS;
    }

    public static int getMsgUnreadedStatus() {
        return MSG_UNREADED_STATUS;
    }

    /**
     * Example: a gifName extension of smile gives [smile]; a null or empty name is returned
     * unchanged, so the result can be null.
     */
    public static String getFullGifName(RBMessage msg) {
        String gifName = getGifName(msg);
        if (TextUtils.isEmpty(gifName)) return gifName;
        return "[" + gifName + "]";
    }

    /**
     * Reads the gifName key through getMsgExtInfo, so a raw Message answers from its own extension
     * and any other message from msgExInfo; the result is null when the key is absent.
     */
    public static String getGifName(RBMessage msg) {
        return msg.getMsgExtInfo("gifName");
    }

    public int getAtFlag() {
        return this.atFlag;
    }

    public String getAuthorAvater() {
        return this.authorAvater;
    }

    public String getAuthorUserId() {
        return this.authorUserId;
    }

    public String getAuthorUserName() {
        return this.authorUserName;
    }

    public String getContent() {
        return this.content;
    }

    public Object getConversation() {
        return this.conversation;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    /**
     * For a raw Message, reads the custom content's extension map. It answers "" when the content
     * is not custom or has no map. Otherwise it reads msgExInfo. Either way it answers "" when the
     * key has no value.
     */
    @NonNull
    public String getCustomExtinfo(String key) {
        String s = "";
        // A Message rawMsg decides the source even when msgExInfo is set; msgExInfo is read only
        // in the else branch.
        if((this.rawMsg instanceof Message)){
            MessageContent messageContent = ((Message)this.rawMsg).messageContent();
            // Only a CustomMessageContent carries the extension map read here; any other content
            // type leaves s as the empty string.
            if (messageContent != null && (messageContent instanceof MessageContent.CustomMessageContent)) {
                Map<String, String> extension = ((MessageContent.CustomMessageContent) messageContent).extension();
                if (extension != null) {
                    // A key missing from the map gives null here, which becomes the empty string
                    // at the end.
                    s = extension.get(key);
                }
            }
        } else {
            if (this.msgExInfo == null) {
                return s;
            } else {
                s = this.msgExInfo.get(key);
            }
        }
       // The early return above also returns the empty string, so this method never returns null,
       // in line with @NonNull.
       return s == null ? "" : s;
    }

    public int getHasSend() {
        return this.hasSend;
    }

    public String getLocalFile() {
        return this.localFile;
    }

    public String getLocalId() {
        return this.localId;
    }

    public RBMessageBody getMessageBody() {
        return this.messageBody;
    }

    /**
     * Unlike getCustomExtinfo, this reads the Message's own extension(key) rather than the custom
     * content's extension map. It returns null when msgExInfo is null or lacks the key.
     */
    public String getMsgExtInfo(String key) {
        if((this.rawMsg instanceof Message)){
            return ((Message)this.rawMsg).extension(key);
        } else {
            // Without a map, a raw object that is not a Message yields null for every key.
            if (this.msgExInfo == null) {
                return null;
            } else {
                return this.msgExInfo.get(key);
            }
        }

    }

    public long getMsgId() {
        return this.msgId;
    }

    public int getMsgReadStatus() {
        return this.msgReadStatus;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public int getProgress() {
        return this.progress;
    }

    public Object getRawMsg() {
        return this.rawMsg;
    }

    public long getSenderId() {
        return this.senderId;
    }

    public int getSubType() {
        return this.subType;
    }

    public String getTargetAvatar() {
        return targetAvatar;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public long getTime() {
        return this.time;
    }

    public List<String> getTribeChangerList() {
        return this.tribeChangerList;
    }

    public String getTribeIcon() {
        return this.tribeIcon;
    }

    public long getTribeId() {
        return this.tribeId;
    }

    public String getTribeName() {
        return this.tribeName;
    }

    public int getTribeSysMsgType() {
        return this.tribeSysMsgType;
    }

    public boolean isLocal() {
        return this.local;
    }

    public boolean isReallyUnRead() {
        return this.reallyUnRead;
    }

    public boolean isRecall() {
        return this.recall;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isTribe() {
        return this.tribe;
    }

    public boolean isUnRead() {
        return this.unRead;
    }

    public void setAtFlag(int atFlag) {
        this.atFlag = atFlag;
    }

    public void setAuthorAvater(String authorAvater) {
        this.authorAvater = authorAvater;
    }

    public void setAuthorUserId(String authorUserId) {
        this.authorUserId = authorUserId;
    }

    public void setAuthorUserName(String authorUserName) {
        this.authorUserName = authorUserName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConversation(Object conversation) {
        this.conversation = conversation;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setHasSend(int hasSend) {
        this.hasSend = hasSend;
    }

    public void setLocal(boolean isLocal) {
        this.local = isLocal;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public void setMessageBody(RBMessageBody messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * The map is consulted only while rawMsg is not a Message, and it is kept by reference, not
     * copied.
     */
    public void setMsgExInfo(Map<String, String> msgExInfo) {
        this.msgExInfo = msgExInfo;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgReadStatus(int msgReadStatus) {
        this.msgReadStatus = msgReadStatus;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Stored as given; nothing here keeps progress within any range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Changing rawMsg changes where getMsgExtInfo, getCustomExtinfo and the GIF helpers read; the
     * other fields are not refreshed from it.
     */
    public void setRawMsg(Object rawMsg) {
        this.rawMsg = rawMsg;
    }

    public void setReallyUnRead(boolean reallyUnRead) {
        this.reallyUnRead = reallyUnRead;
    }

    public void setRecall(boolean recall) {
        this.recall = recall;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTargetAvatar(String targetAvatar) {
        this.targetAvatar = targetAvatar;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTribe(boolean tribe) {
        this.tribe = tribe;
    }

    public void setTribeChangerList(List<String> tribeChangerList) {
        this.tribeChangerList = tribeChangerList;
    }

    public void setTribeIcon(String tribeIcon) {
        this.tribeIcon = tribeIcon;
    }

    public void setTribeId(long tribeId) {
        this.tribeId = tribeId;
    }

    public void setTribeName(String tribeName) {
        this.tribeName = tribeName;
    }

    public void setTribeSysMsgType(int tribeSysMsgType) {
        this.tribeSysMsgType = tribeSysMsgType;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    /**
     * Prints rawMsg and messageBody through their own toString, so an RBImgMsgBody shows its
     * fields; a null body or raw message prints as null.
     */
    @Override
    public String toString() {
        return "RBMessage{rawMsg=" + this.rawMsg +
                ", conversationId='" + this.conversationId + '\'' +
                ", hasSend=" + this.hasSend +
                ", authorUserId='" + this.authorUserId + '\'' +
                ", authorUserName='" + this.authorUserName + '\'' +
                ", authorAvater='" + this.authorAvater + '\'' +
                ", targetId='" + this.targetId + '\'' +
                ", targetName='" + this.targetName + '\'' +
                ", targetAvatar='" + this.targetAvatar + '\'' +
                ", msgId=" + this.msgId +
                ", time=" + this.time +
                ", subType=" + this.subType +
                ", messageBody=" + this.messageBody +
                ", content='" + this.content + '\'' +
                ", msgReadStatus=" + this.msgReadStatus +
                ", isLocal=" + this.local +
                ", msgExInfo=" + this.msgExInfo +
                ", progress=" + this.progress +
                ", reallyUnRead=" + this.reallyUnRead +
                ", unRead=" + this.unRead +
                ", localFile='" + this.localFile + '\'' +
                ", isTribe=" + this.tribe +
                ", tribeId=" + this.tribeId +
                ", tribeName='" + this.tribeName + '\'' +
                ", tribeIcon='" + this.tribeIcon + '\'' +
                ", tribeSysMsgType=" + this.tribeSysMsgType +
                ", tribeChangerList=" + this.tribeChangerList +
                ", atFlag=" + this.atFlag +
                '}';
    }
}
