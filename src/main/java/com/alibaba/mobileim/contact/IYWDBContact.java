/*
 * Extends the basic contact with getters for what the database keeps, plus a few setters: the
 * tribe nick, the id tag and the profile fetch time. Its one field, chinesePattern, is implicitly
 * public, static and final, so every implementation shares one compiled pattern. Some data is read
 * per tribe by tribe id, and the rest belongs to the contact as a whole.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.lib.model.contact.Clerk;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A contact as the kit's database keeps it: its whole profile (names, tribe nick, shop and rank
 * data, extra profile lines), tags, settings and when its profile was fetched.
 */
public interface IYWDBContact extends IYWContact {

    /** Matches one Chinese char. */
    Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    String getCreateDate();

    String getLocalName();

    String getUserProfileName();

    String getMd5Phone();

    String getRegion();

    String getUserName();

    String getShopName();

    void setTribeNick(String tribeNick);

    void generalTribeNickSpell();

    void setIdTag(int idTag);

    String getShopUrl();

    String getTribeNick();

    String getTribeNickSpell();

    int getType();

    String getDnick();

    int getGender();

    /**
     * Takes a tribe id, so one contact can show a different name and pinyin in each tribe;
     * getIdTribeTag also answers per tribe, unlike getIdTag.
     */
    String getTribeShowName(long tribeId);

    String getPinyinOfTribeShowName(long tribeId);

    boolean isProfileExists();

    int getIdTribeTag(long tribeId);

    long getGroupId();

    int getIdTag();

    int getUserIdentity();

    byte getIsAliEmployee();

    int getMsgRecFlag();

    List<IContactExt> getContactExt();

    boolean isCnhhupanFriend();

    long getBuyerRank();

    String getBuyerImg();

    long getSellerRank();

    String getSellerRankImage();

    String getDeliveryScore();

    int getVipLevel();

    String getIcon();

    Clerk getClerk();

    int getTbVipLevel();

    String getLid();

    String getSignatures();

    boolean isNeedRequestServer();

    /**
     * setLastUpdateProfile is the one setter of the profile time in this interface.
     */
    long getLastUpdateProfile();

    void setLastUpdateProfile(long profileTime);

    int getOnlineStatus();

    boolean isBlocked();

    boolean isSeller();
}
