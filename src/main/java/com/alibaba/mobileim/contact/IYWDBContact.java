package com.alibaba.mobileim.contact;

/**
 * A contact as the kit's database keeps it: when its profile was fetched, its tags and settings.
 */
public interface IYWDBContact extends IYWContact {

    String getCreateDate();

    String getLocalName();

    String getMd5Phone();

    void setTribeNick(String tribeNick);

    void generalTribeNickSpell();

    void setIdTag(int idTag);

    long getLastUpdateProfile();

    void setLastUpdateProfile(long profileTime);

    boolean isNeedRequestServer();

    boolean isProfileExists();

    int getIdTribeTag(long tribeId);

    long getGroupId();

    int getIdTag();

    int getMsgRecFlag();
}
