package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.channel.contact.IContactExt;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.lib.model.contact.Clerk;

import java.util.List;
import java.util.regex.Pattern;

/**
 * A contact of the kit with its whole profile: names (nick, tribe nick, profile name), shop and
 * rank data, status and the extra profile lines. Contacts sort by first char, then show name.
 */
public interface IWxContact extends IYWContact, ISearchable<String>, Comparable<IWxContact> {

    /** Matches one Chinese char. */
    Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    String getUserProfileName();

    String getRegion();

    String getUserName();

    String getShopName();

    String getShopUrl();

    String getTribeNick();

    String getTribeNickSpell();

    int getOnlineStatus();

    int getType();

    boolean isSeller();

    String getDnick();

    int getGender();

    String getTribeShowName(long tribeId);

    String getPinyinOfTribeShowName(long tribeId);

    String getSignatures();

    boolean isBlocked();

    String getLid();

    int getUserIdentity();

    byte getIsAliEmployee();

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
}
