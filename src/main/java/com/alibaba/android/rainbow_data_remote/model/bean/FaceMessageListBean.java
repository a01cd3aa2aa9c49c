/*
 * Holds one face message: its id, text content, message and label types, creation Date, label
 * items, read and disclose flags, and the sender's and receiver's id, name and avatar. The class
 * only stores and returns these values through getters and setters, as Serializable state.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FaceMessageListBean implements Serializable {
    private String content;
    private Date gmtCreate;
    /**
     * faceMsgType and labelType are free-form strings, and nothing here limits them to a fixed set
     * of values.
     */
    private String faceMsgType;
    private long id;
    /**
     * Holds the list reference it is given, which is null if the setter was never called.
     */
    private List<LabelMsgItemBean> labelItems;
    private String labelType;
    private String receiverAvatar;
    /**
     * Sender and receiver ids are longs that start at 0 until set.
     */
    private long receiverId;
    private String receiverName;
    /**
     * 发送方头像
     */
    private String senderAvatar;
    /**
     * 发送方uid
     */
    private long senderId;
    /**
     * 发送方用户名
     */
    private String senderName;
    /**
     * read starts false for a new instance and changes only through setRead.
     */
    private boolean read;
    // 是否有秀脸动态
    private boolean disclose;

    public String getContent() {
        return content;
    }

    public String getFaceMsgType() {
        return faceMsgType;
    }

    /**
     * Returns the stored Date object itself, so changing it through this reference also changes
     * the bean.
     */
    public Date getGmtCreate() {
        return gmtCreate;
    }

    public long getId() {
        return id;
    }

    public List<LabelMsgItemBean> getLabelItems() {
        return labelItems;
    }

    public String getLabelType() {
        return labelType;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public long getReceiverId() {
        return receiverId;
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

    public boolean isDisclose() {
        return disclose;
    }

    public boolean isRead() {
        return read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * disclose is independent of read, and setting one never touches the other.
     */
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

    /**
     * Stores the reference it is given, without copying.
     */
    public void setLabelItems(List<LabelMsgItemBean> labelItems) {
        this.labelItems = labelItems;
    }

    public void setLabelType(String labelType) {
        this.labelType = labelType;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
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
