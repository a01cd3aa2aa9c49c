/*
 * Serializable full profile of one user: identity, display names and avatars, emotion status,
 * contact details and creation and update timestamps. All accessors just read or write a field,
 * with no validation or derivation. Consistency between related fields, such as the emotion code
 * and its name, icon and description, avatar and avatarBig, or name and namePinyin, is left to
 * whoever fills the bean.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 全量的个人信息
 */
public class UserProfileBean implements Serializable {
    /**
     * A Long wrapper, so the id is null until set; unboxing it without a check throws
     * NullPointerException.
     */
    private Long uid;
    private String brief;// 简介
    /**
     * Gender, emotion and accountType are plain Strings; no allowed set of values is enforced in
     * this class.
     */
    private String gender;//性别
    private String emotion; //情感状态的编码,emotion_status
    /**
     * Date fields are stored and handed back as the same object, so mutating a returned Date
     * changes this profile too.
     */
    private Date dob;//生日
    private String city;//所在的城市
    private String accountType;//账号类型
    private String scode;//工号
    private Date gmtCreate;//创建时间
    private Date gmtModified;//更新时间
    private String avatar;//用于sns部分的，尺寸较小
    private String avatarBig; //用于个人资料部分的，尺寸较大
    private String name;
    private String namePinyin;//中文名全拼
    private String mobile; //手机号
    /**
     * A primitive long, so an unset value reads as 0 rather than null, unlike uid.
     */
    private long impaasId;
    private String emotionName;           // 当前情感文字描述
    private String emotionIcon;           // 当前情感图标 URL
    /**
     * Like emotionName and emotionIcon, this is set directly and is not derived from the emotion
     * code here.
     */
    private String emotionDescribe;
    private String dingTalkAccount;//dingTalk账号







    public String getAccountType() {
        return accountType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarBig() {
        return avatarBig;
    }

    public String getBrief() {
        return brief;
    }

    public String getCity() {
        return city;
    }

    public Date getDob() {
        return dob;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getEmotionDescribe() {
        return emotionDescribe;
    }

    public String getDingTalkAccount() { return dingTalkAccount; }

    public String getEmotionIcon() {
        return emotionIcon;
    }

    public String getEmotionName() {
        return emotionName;
    }

    public String getGender() {
        return gender;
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

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNamePinyin() {
        return namePinyin;
    }

    public String getScode() {
        return scode;
    }

    public Long getUid() {
        return uid;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarBig(String avatarBig) {
        this.avatarBig = avatarBig;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public void setCity(String city) {
        this.city = city;
    }
    /**
     * The parameter name differs from the field, but the value is stored into dingTalkAccount
     * unchanged.
     */
    public void setDingTalkAccount(String dingTalkCount) {
        this.dingTalkAccount = dingTalkCount;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public void setEmotionDescribe(String emotionDescribe) {
        this.emotionDescribe = emotionDescribe;
    }

    public void setEmotionIcon(String emotionIcon) {
        this.emotionIcon = emotionIcon;
    }

    public void setEmotionName(String emotionName) {
        this.emotionName = emotionName;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

}
