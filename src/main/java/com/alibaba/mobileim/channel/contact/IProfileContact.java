/*
 * Read-only view of a user profile sent by the server; getContactExt returns the profile's extra
 * lines as IContactExt items.
 */
package com.alibaba.mobileim.channel.contact;

import java.util.List;

/**
 * A user's profile as the server sends it.
 */
public interface IProfileContact {

    String getSelfDesc();

    String getAvatarUrl();

    String getProfileName();

    int getGender();

    String getRegion();

    String getShopName();

    int getUserIdentity();

    byte getIsAliEmployee();

    List<IContactExt> getContactExt();

    String getShopUrl();

    long getBuyerRank();

    String getBuyerImg();

    long getSellerRank();

    String getSellerRankImage();

    String getDeliveryScore();

    int getVipLevel();

    String getCreateTime();
}
