/*
 * Carries one friend-request or follow entry as a plain Java object. It holds a user's uid, name,
 * pinyin, avatar, mobile and scode, a source and timing fields, a say-hello type, content and
 * attachments, two last-emoji strings, flag strings and friend/follow booleans. Getters and
 * setters read and write the fields directly, with no checks or conversion. Implementing
 * Serializable lets a whole entry go through Java serialization; every field is a String, Long,
 * Date, boolean or long, all of which serialize.
 */
package com.alibaba.android.luffy.biz.friends.model;

import java.io.Serializable;
import java.util.Date;

public class FriendRequestBean implements Serializable {

    private String source;
    /**
     * followedTime is text, sendTime is a long and gmtCreate/gmtModified are Dates; the class does
     * no conversion between these.
     */
    private String followedTime;
    private String mobile;
    private String scode;
    private String avatar;
    private String name;
    /**
     * Boxed Long, so a missing uid stays null; unboxing it into a long would throw a
     * NullPointerException.
     */
    private Long uid;
    /**
     * isReceive and isDelete are Strings, not booleans, so whoever reads them compares text.
     */
    private String isReceive;
    private String isDelete;
    private Date gmtCreate;
    private String accountType;
    private String namePinyin;
    private String sayHelloType;
    private Date gmtModified;
    private String sayHelloContent;
    /**
     * Attachments are one String, not a list; any inner structure is left to callers.
     */
    private String sayHelloAttachments;
    /**
     * lastAnomoji and lastAnimoji are two separate fields with separate accessors; writing one
     * leaves the other as it was.
     */
    private String lastAnomoji;
    private String lastAnimoji;
    /**
     * The flags default to false and sendTime to 0 when never set.
     */
    private boolean isFriend;
    private boolean isFollow;
    private long sendTime;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFollowedTime() {
        return followedTime;
    }

    public void setFollowedTime(String followedTime) {
        this.followedTime = followedTime;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getScode() {
        return scode;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(String isReceive) {
        this.isReceive = isReceive;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public String getSayHelloType() {
        return sayHelloType;
    }

    public void setSayHelloType(String sayHelloType) {
        this.sayHelloType = sayHelloType;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getSayHelloContent() {
        return sayHelloContent;
    }

    public void setSayHelloContent(String sayHelloContent) {
        this.sayHelloContent = sayHelloContent;
    }

    public String getSayHelloAttachments() {
        return sayHelloAttachments;
    }

    public void setSayHelloAttachments(String sayHelloAttachments) {
        this.sayHelloAttachments = sayHelloAttachments;
    }

    public String getLastAnomoji() {
        return lastAnomoji;
    }

    public void setLastAnomoji(String lastAnomoji) {
        this.lastAnomoji = lastAnomoji;
    }

    public String getLastAnimoji() {
        return lastAnimoji;
    }

    public void setLastAnimoji(String lastAnimoji) {
        this.lastAnimoji = lastAnimoji;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
