/*
 * Carries one friend request record: the other user's identity and profile text, the greeting sent
 * with the request, timestamps, and the current follow and friend flags. Identity is the uid
 * alone. equals and hashCode both read getUid, so two beans with the same uid are interchangeable
 * in sets and maps whatever their other fields hold, and a list's contains or remove matches on
 * uid.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

public class FriendRequestBean implements Serializable {

    /**
     * The only field that takes part in equality and hashing. Changing it while the bean is a
     * HashSet member or a HashMap key leaves the entry in the wrong bucket.
     */
    private long uid;

    private String mobile;

    private String scode;

    private String name;

    private String namePinyin;

    private String avatar;

    private String accountType;

    /**
     * isDelete and isReceive are held as strings rather than booleans, and this class defines no
     * set of allowed values for them.
     */
    private String isDelete;

    private String isReceive;

    private String source;

    /**
     * gmtCreate and gmtModified are Date objects, while sendTime is a long and followedTime a
     * string. The four time values therefore need different handling when compared.
     */
    private Date gmtCreate;

    private Date gmtModified;

    private String sayHelloType;

    private String sayHelloContent;

    private String sayHelloAttachments;

    private long impaasId;

    // 加好友时间，反序列化时为字符串
    private String followedTime;

    // 发送好友请求时间，时间戳
    private long sendTime;

    // 自己是否已被对方添加
    private boolean friend;

    // 自己是否关注了对方
    private boolean follow;

    private String lastAnomoji;

    private String lastAnimoji;

    /**
     * Compares by uid only when obj is a FriendRequestBean. Any other object, including null,
     * falls through to Object.equals, which tests identity and so returns false.
     */
    @Override public boolean equals(Object obj) {
        if (obj instanceof FriendRequestBean) {
            FriendRequestBean request = (FriendRequestBean) obj;
            return this.getUid() == request.getUid();
        }
        return super.equals(obj);
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFollowedTime() {
        return followedTime;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public long getImpaasId() {
        return impaasId;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public String getIsReceive() {
        return isReceive;
    }

    public String getLastAnimoji() {
        return lastAnimoji;
    }

    public String getLastAnomoji() {
        return lastAnomoji;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getSayHelloAttachments() {
        return sayHelloAttachments;
    }

    public String getSayHelloContent() {
        return sayHelloContent;
    }

    public String getSayHelloType() {
        return sayHelloType;
    }

    public String getScode() {
        return scode;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSource() {
        return source;
    }

    public long getUid() {
        return uid;
    }

    /**
     * The cast keeps only the low 32 bits of the uid. uid 5 hashes to 5, and uid 4294967301 (2^32
     * + 5) also hashes to 5, yet equals still tells them apart by the full uid.
     */
    @Override public int hashCode() {
        return (int) getUid();
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFollowedTime(String followedTime) {
        this.followedTime = followedTime;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setImpaasId(long impaasId) {
        this.impaasId = impaasId;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setIsReceive(String isReceive) {
        this.isReceive = isReceive;
    }

    public void setLastAnimoji(String lastAnimoji) {
        this.lastAnimoji = lastAnimoji;
    }

    public void setLastAnomoji(String lastAnomoji) {
        this.lastAnomoji = lastAnomoji;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setSayHelloAttachments(String sayHelloAttachments) {
        this.sayHelloAttachments = sayHelloAttachments;
    }

    public void setSayHelloContent(String sayHelloContent) {
        this.sayHelloContent = sayHelloContent;
    }

    public void setSayHelloType(String sayHelloType) {
        this.sayHelloType = sayHelloType;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Takes a boxed Long that is unboxed into the long field, so passing null throws
     * NullPointerException; the getter returns the primitive long.
     */
    public void setUid(Long uid) {
        this.uid = uid;
    }
}
