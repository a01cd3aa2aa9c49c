/*
 * Stores one user's profile and relationship state as a Realm object keyed by uid. Its fields
 * cover two relationship flags, create and modify dates, profile text such as brief, gender, city
 * and birth date, a name with its pinyin, small and large avatars, an account type, scode, mobile,
 * four emotion strings and a deletion marker. Every public getter and setter goes through a
 * realmGet$/realmSet$ accessor, which reads or writes the private field; routing all access this
 * way lets a Realm-managed proxy swap the field access for database reads and writes. Each boolean
 * flag has two pairs of public accessors that reach the same field.
 */
package com.alibaba.android.luffy.biz.friends.model;

import io.realm.FriendBeanRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmObject;

import java.util.Date;

public class FriendBean extends RealmObject implements FriendBeanRealmProxyInterface {

    /**
     * Primitive flags read false until set.
     */
    private boolean isFriend;
    private boolean isFollow;
    /**
     * uid is the Realm primary key, so the store keeps it unique per row and insert-or-update
     * calls match an existing friend by it instead of adding a second row; as a boxed Long it can
     * hold null.
     */
    @PrimaryKey
    private Long uid;
    /**
     * The getter returns the held Date reference, so on an unmanaged instance changing the
     * returned Date changes this bean too.
     */
    private Date gmtCreate;
    private Date gmtModified;
    private String brief;
    private String gender;
    private String city;
    private Date dob;
    private String name;
    private String namePinyin;
    private String avatar;
    /**
     * avatar and avatarBig are separate strings; setting one leaves the other unchanged.
     */
    private String avatarBig;
    private String accountType;
    private String scode;
    private String mobile;
    private String emotionName;
    private String emotionIcon;
    private String emotionDescribe;
    private String emotion;
    /**
     * isDeleted is a String, not a boolean, so readers compare its text; it stays null until set.
     */
    private String isDeleted;

    /**
     * isFriend/setFriend and getIsFriend/setIsFriend, like the two isFollow pairs below, read and
     * write the same field, so a value set under either name is seen by both; pointing one pair at
     * another field would split them.
     */
    public boolean isFriend() {
        return realmGet$isFriend();
    }

    public void setFriend(boolean friend) {
        realmSet$isFriend(friend);
    }

    public boolean isFollow() {
        return realmGet$isFollow();
    }

    public void setFollow(boolean follow) {
        realmSet$isFollow(follow);
    }

    /**
     * Under the get/set naming rule these pairs expose properties named isFriend and isFollow,
     * while isFriend()/setFriend expose one named friend.
     */
    public boolean getIsFriend() {
        return realmGet$isFriend();
    }

    public void setIsFriend(boolean friend) {
        realmSet$isFriend(friend);
    }

    public boolean getIsFollow() {
        return realmGet$isFollow();
    }

    public void setIsFollow(boolean follow) {
        realmSet$isFollow(follow);
    }

    public Long getUid() {
        return realmGet$uid();
    }

    public void setUid(Long uid) {
        realmSet$uid(uid);
    }

    public Date getGmtCreate() {
        return realmGet$gmtCreate();
    }

    public void setGmtCreate(Date gmtCreate) {
        realmSet$gmtCreate(gmtCreate);
    }

    public Date getGmtModified() {
        return realmGet$gmtModified();
    }

    public void setGmtModified(Date gmtModified) {
        realmSet$gmtModified(gmtModified);
    }

    public String getBrief() {
        return realmGet$brief();
    }

    public void setBrief(String brief) {
        realmSet$brief(brief);
    }

    public String getGender() {
        return realmGet$gender();
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public Date getDob() {
        return realmGet$dob();
    }

    public void setDob(Date dob) {
        realmSet$dob(dob);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNamePinyin() {
        return realmGet$namePinyin();
    }

    public void setNamePinyin(String namePinyin) {
        realmSet$namePinyin(namePinyin);
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public String getAvatarBig() {
        return realmGet$avatarBig();
    }

    public void setAvatarBig(String avatarBig) {
        realmSet$avatarBig(avatarBig);
    }

    public String getAccountType() {
        return realmGet$accountType();
    }

    public void setAccountType(String accountType) {
        realmSet$accountType(accountType);
    }

    public String getScode() {
        return realmGet$scode();
    }

    public void setScode(String scode) {
        realmSet$scode(scode);
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    /**
     * The four emotion strings are independent fields; none of these setters fills in the others.
     */
    public String getEmotion() {
        return realmGet$emotion();
    }

    public void setEmotion(String emotion) {
        realmSet$emotion(emotion);
    }

    public String getEmotionDescribe() {
        return realmGet$emotionDescribe();
    }

    public void setEmotionDescribe(String emotionDescribe) {
        realmSet$emotionDescribe(emotionDescribe);
    }

    public String getEmotionIcon() {
        return realmGet$emotionIcon();
    }

    public void setEmotionIcon(String emotionIcon) {
        realmSet$emotionIcon(emotionIcon);
    }

    public String getEmotionName() {
        return realmGet$emotionName();
    }

    public void setEmotionName(String emotionName) {
        realmSet$emotionName(emotionName);
    }

    /**
     * Returns the raw text; nothing here maps it to true or false.
     */
    public String getIsDeleted() {
        return realmGet$isDeleted();
    }

    public void setIsDeleted(String isDeleted) {
        realmSet$isDeleted(isDeleted);
    }

    /**
     * The accessor bodies below only move values between callers and the private fields; each
     * realmSet$ must write the field its realmGet$ reads.
     */
    @Override
    public String realmGet$accountType() {
        return accountType;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$avatarBig() {
        return avatarBig;
    }

    @Override
    public String realmGet$brief() {
        return brief;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public Date realmGet$dob() {
        return dob;
    }

    @Override
    public String realmGet$emotion() {
        return emotion;
    }

    @Override
    public String realmGet$emotionDescribe() {
        return emotionDescribe;
    }

    @Override
    public String realmGet$emotionIcon() {
        return emotionIcon;
    }

    @Override
    public String realmGet$emotionName() {
        return emotionName;
    }

    @Override
    public String realmGet$gender() {
        return gender;
    }

    @Override
    public Date realmGet$gmtCreate() {
        return gmtCreate;
    }

    @Override
    public Date realmGet$gmtModified() {
        return gmtModified;
    }

    @Override
    public String realmGet$isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean realmGet$isFollow() {
        return isFollow;
    }

    @Override
    public boolean realmGet$isFriend() {
        return isFriend;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$namePinyin() {
        return namePinyin;
    }

    @Override
    public String realmGet$scode() {
        return scode;
    }

    @Override
    public Long realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$accountType(String accountType) {
        this.accountType = accountType;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$avatarBig(String avatarBig) {
        this.avatarBig = avatarBig;
    }

    @Override
    public void realmSet$brief(String brief) {
        this.brief = brief;
    }

    @Override
    public void realmSet$city(String city) {
        this.city = city;
    }

    @Override
    public void realmSet$dob(Date dob) {
        this.dob = dob;
    }

    @Override
    public void realmSet$emotion(String emotion) {
        this.emotion = emotion;
    }

    @Override
    public void realmSet$emotionDescribe(String emotionDescribe) {
        this.emotionDescribe = emotionDescribe;
    }

    @Override
    public void realmSet$emotionIcon(String emotionIcon) {
        this.emotionIcon = emotionIcon;
    }

    @Override
    public void realmSet$emotionName(String emotionName) {
        this.emotionName = emotionName;
    }

    @Override
    public void realmSet$gender(String gender) {
        this.gender = gender;
    }

    @Override
    public void realmSet$gmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @Override
    public void realmSet$gmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public void realmSet$isDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void realmSet$isFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    @Override
    public void realmSet$isFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$namePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    @Override
    public void realmSet$scode(String scode) {
        this.scode = scode;
    }

    @Override
    public void realmSet$uid(Long uid) {
        this.uid = uid;
    }
}
