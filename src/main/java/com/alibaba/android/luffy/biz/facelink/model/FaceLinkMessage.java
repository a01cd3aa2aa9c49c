/*
 * Mutable data holder for one face-link notification: receiver and sender identities, message
 * type, content, read and disclosure flags, and a separate set of label fields with their own
 * sender and disclosure flag. It has no logic beyond field access, so every value is whatever a
 * caller or a deserializer stored, and nothing in the class checks faceMsgType against the TYPE_
 * codes.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.util.Date;

public class FaceLinkMessage {

    /**
     * Short string codes for message kinds; the class itself never compares them with faceMsgType,
     * so any equals check happens in callers.
     */
    public static final String TYPE_LIKE = "l";  //点赞
    public static final String TYPE_LIKE_REPLY = "l_r";  //赞评论
    public static final String TYPE_COMMENT = "c";  //评论
    public static final String TYPE_SCORE = "s";  //评分
    public static final String TYPE_REPLY = "r";   //回复
    public static final String TYPE_OTHER = "o";   //其他

    /**
     * id and msgId are separate longs, both 0 until set; the class keeps no relation between them.
     */
    private long id; // 消息ID
    private long receiveId; //消息接收用户Id
    private String receiverAvatar; // 消息接收用户头像
    private String receiverName; // 消息接收用户昵称
    private long senderId; // 发送用户id
    private String senderAvatar; // 发送用户头像
    private String senderName; // 发送用户名称
    /**
     * read and disclose start false for a new instance and change only through their setters.
     */
    private boolean read; // 消息是否已读
    private boolean disclose; // 是否已经公开
    /**
     * The getter returns and the setter stores the same Date reference, so mutating it through
     * either side changes this message's creation time.
     */
    private Date gmtCreate;   //创建时间
    private long msgId; // 服务器消息Id
    private String faceMsgType;  //消息类型
    private String content; // 消息体
    private String label;  // 消息标签
    /**
     * The label fields form a second sender identity (id, name, avatar) plus labelDisclose and
     * labelType, set and read independently of the sender fields.
     */
    private long labelSenderId;
    private String labelSenderName;
    private String labelSenderAvatar;
    private boolean labelDisclose;
    private String labelType;

    public String getContent() {
        return content;
    }

    public String getFaceMsgType() {
        return faceMsgType;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelSenderAvatar() {
        return labelSenderAvatar;
    }

    public long getLabelSenderId() {
        return labelSenderId;
    }

    public String getLabelSenderName() {
        return labelSenderName;
    }

    public String getLabelType() {
        return labelType;
    }

    public long getMsgId() {
        return msgId;
    }

    public long getReceiveId() {
        return receiveId;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    /**
     * Boolean properties use is-prefixed getters, so JavaBeans-style mappers see them as disclose,
     * labelDisclose and read.
     */
    public boolean isDisclose() {
        return disclose;
    }

    public boolean isLabelDisclose() {
        return labelDisclose;
    }

    public boolean isRead() {
        return read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisclose(boolean disclose) {
        this.disclose = disclose;
    }

    public void setFaceMsgType(String faceMsgType) {
        this.faceMsgType = faceMsgType;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelDisclose(boolean labelDisclose) {
        this.labelDisclose = labelDisclose;
    }

    public void setLabelSenderAvatar(String labelSenderAvatar) {
        this.labelSenderAvatar = labelSenderAvatar;
    }

    public void setLabelSenderId(long labelSenderId) {
        this.labelSenderId = labelSenderId;
    }

    public void setLabelSenderName(String labelSenderName) {
        this.labelSenderName = labelSenderName;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setReceiveId(long receiveId) {
        this.receiveId = receiveId;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }
}
