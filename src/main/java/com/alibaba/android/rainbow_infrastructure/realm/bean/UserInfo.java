/*
 * Realm model of one user keyed by a boxed uid, holding profile text, dates, relationship flags
 * and emotion fields. Every public getter and setter goes through a realmGet$/realmSet$ pair. That
 * pair reads the plain field on an unmanaged instance and is overridden by the Realm proxy for a
 * managed one. The only logic sits in the pinyin setters. setNamePinyin stores the raw value and
 * then derives two search forms from it: a copy with every ^ removed, and a lowercase string built
 * from PinyinSearchUtils.getFirstSpell applied to each ^-separated piece. Some flags have two
 * accessor names bound to the same field.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;

import io.realm.RealmObject;
import io.realm.UserInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model class. The proxy interface lets Realm override the accessors at the bottom for
 * managed rows.
 */
public class UserInfo extends RealmObject implements UserInfoRealmProxyInterface {

    /**
     * Primary key, boxed as Long so the key itself can be null. Realm keeps at most one row per
     * uid.
     */
    @io.realm.annotations.PrimaryKey
    private Long uid;
    private long impaasId;
    private String avatar;
    private String avatarBig;
    /**
     * Read by both getIsFriend and isFriend, and written by both setFriend and setIsFriend.
     */
    private boolean isFriend;
    private String gender;
    private String name;
    private String city;
    private String brief;
    private Date dob;
    private String accountType;
    private String scode;
    /**
     * Held as a String rather than a boolean, and its text is not interpreted anywhere in this
     * class.
     */
    private String isDeleted;
    private Date gmtCreate;
    private Date gmtModified;
    /**
     * Raw pinyin as passed to setNamePinyin. Both derived forms below split or strip on ^, so that
     * character is treated as the separator between pieces.
     */
    private String namePinyin;
    /**
     * Derived by setNameFirstPinyin as the lowercase join of the getFirstSpell results for each ^
     * piece; it is null for null or empty input.
     */
    private String nameFirstPinyin;
    /**
     * Derived copy of the pinyin with every ^ removed.
     */
    private String nameWholePinyin;
    /**
     * Same field behind getIsFollow and isFollow, and behind setFollow and setIsFollow.
     */
    private boolean isFollow;
    /**
     * isCared and isCare are separate columns, each with its own accessors (isCared/setCared and
     * isCare/setCare), so setting one never changes the other.
     */
    private boolean isCared;
    private boolean isCare;
    private String mobile;
    private int index;
    /**
     * 情绪相关字段
     */
    private String emotion;
    private String emotionName;
    private String emotionIcon;
    private String emotionDescribe;

    /**
     * Realm's no-argument constructor. The proxy check is true only for Realm's own subclass, and
     * the injected context binds that instance to its stored row.
     */
    public UserInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAccountType() {
        return realmGet$accountType();
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public String getAvatarBig() {
        return realmGet$avatarBig();
    }

    public String getBrief() {
        return realmGet$brief();
    }

    public String getCity() {
        return realmGet$city();
    }

    public Date getDob() {
        return realmGet$dob();
    }

    public String getEmotion() {
        return realmGet$emotion();
    }

    public String getEmotionDescribe() {
        return realmGet$emotionDescribe();
    }


    public String getEmotionIcon() {
        return realmGet$emotionIcon();
    }

    public String getEmotionName() {
        return realmGet$emotionName();
    }

    public String getGender() {
        return realmGet$gender();
    }

    public Date getGmtCreate() {
        return realmGet$gmtCreate();
    }

    public Date getGmtModified() {
        return realmGet$gmtModified();
    }

    public long getImpaasId() {
        return realmGet$impaasId();
    }

    public int getIndex() {
        return realmGet$index();
    }

    public String getIsDeleted() {
        return realmGet$isDeleted();
    }

    /**
     * Returns the same column as isFollow().
     */
    public boolean getIsFollow() {
        return realmGet$isFollow();
    }

    public boolean getIsFriend() {
        return realmGet$isFriend();
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getNameFirstPinyin() {
        return realmGet$nameFirstPinyin();
    }

    public String getNamePinyin() {
        return realmGet$namePinyin();
    }

    public String getNameWholePinyin() {
        return realmGet$nameWholePinyin();
    }

    public String getScode() {
        return realmGet$scode();
    }

    public Long getUid() {
        return realmGet$uid();
    }

    public boolean isCare() {
        return realmGet$isCare();
    }

    public boolean isCared() {
        return realmGet$isCared();
    }

    public boolean isFollow() {
        return realmGet$isFollow();
    }

    public boolean isFriend() {
        return realmGet$isFriend();
    }

    public void setAccountType(String accountType) {
        realmSet$accountType(accountType);
    }

    public void setAvatar(String avatar) {
        realmSet$avatar(avatar);
    }

    public void setAvatarBig(String avatarBig) {
        realmSet$avatarBig(avatarBig);
    }

    public void setBrief(String brief) {
        realmSet$brief(brief);
    }

    /**
     * Writes isCare, not isCared.
     */
    public void setCare(boolean care) {
        realmSet$isCare(care);
    }

    public void setCared(boolean cared) {
        realmSet$isCared(cared);
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public void setDob(Date dob) {
        realmSet$dob(dob);
    }

    public void setEmotion(String emotion) {
        realmSet$emotion(emotion);
    }

    public void setEmotionDescribe(String emotionDescribe) {
        realmSet$emotionDescribe(emotionDescribe);
    }

    public void setEmotionIcon(String emotionIcon) {
        realmSet$emotionIcon(emotionIcon);
    }

    public void setEmotionName(String emotionName) {
        realmSet$emotionName(emotionName);
    }

    /**
     * Writes the same column as setIsFollow.
     */
    public void setFollow(boolean follow) {
        realmSet$isFollow(follow);
    }

    public void setFriend(boolean friend) {
        realmSet$isFriend(friend);
    }

    public void setGender(String gender) {
        realmSet$gender(gender);
    }

    public void setGmtCreate(Date gmtCreate) {
        realmSet$gmtCreate(gmtCreate);
    }

    public void setGmtModified(Date gmtModified) {
        realmSet$gmtModified(gmtModified);
    }

    public void setImpaasId(long impaasId) {
        realmSet$impaasId(impaasId);
    }

    public void setIndex(int index) {
        realmSet$index(index);
    }

    public void setIsDeleted(String isDeleted) {
        realmSet$isDeleted(isDeleted);
    }

    public void setIsFollow(boolean isFollow) {
        realmSet$isFollow(isFollow);
    }

    public void setIsFriend(boolean isFriend) {
        realmSet$isFriend(isFriend);
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Expects the raw ^-separated pinyin, not an already derived value. Passing the stored
     * first-letter string back in would run getFirstSpell over it a second time.
     */
    public void setNameFirstPinyin(String nameFirstPinyin) {
        // Null and empty input both store null rather than an empty string.
        if (TextUtils.isEmpty(nameFirstPinyin)) {
            realmSet$nameFirstPinyin(null);
            return;
        }
        // split drops trailing empty strings, so input made only of separators, such as "^^",
        // gives a zero-length array and falls to the null branch. Empty middle pieces, as in
        // "a^^b", survive and still reach getFirstSpell.
        String[] wp = nameFirstPinyin.split("\\^");
        if (wp == null || wp.length == 0) {
            realmSet$nameFirstPinyin(null);
            return;
        }
        StringBuilder nfp = new StringBuilder();
        // Pieces whose getFirstSpell result is null or empty are skipped. If every piece yields
        // nothing, the stored value is an empty string, not null.
        for (String pinyin : wp) {
            String firstSpell = PinyinSearchUtils.getFirstSpell(pinyin);
            if (!TextUtils.isEmpty(firstSpell)) {
                nfp.append(firstSpell);
            }
        }
        // Lowercasing is applied once to the joined result, and the no-argument toLowerCase() uses
        // the default locale.
        realmSet$nameFirstPinyin(nfp.toString().toLowerCase());
    }

    /**
     * All three columns come from the same argument, and each derived setter works from the raw
     * string. For "zhang^san", namePinyin stores "zhang^san", nameWholePinyin stores "zhangsan",
     * and nameFirstPinyin stores the lowercased getFirstSpell("zhang") followed by
     * getFirstSpell("san"). Calling either derived setter alone leaves namePinyin unchanged.
     */
    public void setNamePinyin(String namePinyin) {
        realmSet$namePinyin(namePinyin);
        setNameWholePinyin(namePinyin);
        setNameFirstPinyin(namePinyin);
    }

    public void setNameWholePinyin(String nameWholePinyin) {
        // Null passes through as null. Otherwise every literal ^ is removed, since replace works
        // on plain text and not on a regex, so "li^si" becomes "lisi".
        realmSet$nameWholePinyin(nameWholePinyin == null ? null : nameWholePinyin.replace("^", ""));
    }

    public void setScode(String scode) {
        realmSet$scode(scode);
    }

    /**
     * On a managed object Realm rejects a change to uid after creation, because it is the primary
     * key.
     */
    public void setUid(Long uid) {
        realmSet$uid(uid);
    }

    /**
     * Field-backed accessors used only while unmanaged. Realm's proxy overrides them for stored
     * rows, so logic added here would not run on managed objects.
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
    public long realmGet$impaasId() {
        return impaasId;
    }

    @Override
    public int realmGet$index() {
        return index;
    }

    @Override
    public boolean realmGet$isCare() {
        return isCare;
    }

    @Override
    public boolean realmGet$isCared() {
        return isCared;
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
    public String realmGet$nameFirstPinyin() {
        return nameFirstPinyin;
    }

    @Override
    public String realmGet$namePinyin() {
        return namePinyin;
    }

    @Override
    public String realmGet$nameWholePinyin() {
        return nameWholePinyin;
    }

    @Override
    public String realmGet$scode() {
        return scode;
    }

    @Override
    public Long realmGet$uid() {
        return uid;
    }

    /**
     * These setters store values exactly as given. Calling realmSet$nameFirstPinyin or
     * realmSet$nameWholePinyin directly skips the pinyin derivation done by the public setters.
     */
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
    public void realmSet$impaasId(long impaasId) {
        this.impaasId = impaasId;
    }

    @Override
    public void realmSet$index(int index) {
        this.index = index;
    }

    @Override
    public void realmSet$isCare(boolean isCare) {
        this.isCare = isCare;
    }

    @Override
    public void realmSet$isCared(boolean isCared) {
        this.isCared = isCared;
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
    public void realmSet$nameFirstPinyin(String nameFirstPinyin) {
        this.nameFirstPinyin = nameFirstPinyin;
    }

    @Override
    public void realmSet$namePinyin(String namePinyin) {
        this.namePinyin = namePinyin;
    }

    @Override
    public void realmSet$nameWholePinyin(String nameWholePinyin) {
        this.nameWholePinyin = nameWholePinyin;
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
