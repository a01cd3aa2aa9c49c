package com.alibaba.mobileim.contact;

/**
 * A contact of the IM kit: who (user id and app key) and how it is shown (name and avatar).
 */
public interface IYWContact {

    String getUserId();

    String getAppKey();

    String getShowName();

    String getAvatarPath();
}
