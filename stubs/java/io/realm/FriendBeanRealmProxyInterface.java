// Stand-in for the proxy interface Realm's annotation processor generates for FriendBean (see Realm.java).
package io.realm;

import java.util.Date;

public interface FriendBeanRealmProxyInterface {
    String realmGet$accountType();
    String realmGet$avatar();
    String realmGet$avatarBig();
    String realmGet$brief();
    String realmGet$city();
    Date realmGet$dob();
    String realmGet$emotion();
    String realmGet$emotionDescribe();
    String realmGet$emotionIcon();
    String realmGet$emotionName();
    String realmGet$gender();
    Date realmGet$gmtCreate();
    Date realmGet$gmtModified();
    String realmGet$isDeleted();
    boolean realmGet$isFollow();
    boolean realmGet$isFriend();
    String realmGet$mobile();
    String realmGet$name();
    String realmGet$namePinyin();
    String realmGet$scode();
    Long realmGet$uid();
    void realmSet$accountType(String accountType);
    void realmSet$avatar(String avatar);
    void realmSet$avatarBig(String avatarBig);
    void realmSet$brief(String brief);
    void realmSet$city(String city);
    void realmSet$dob(Date dob);
    void realmSet$emotion(String emotion);
    void realmSet$emotionDescribe(String emotionDescribe);
    void realmSet$emotionIcon(String emotionIcon);
    void realmSet$emotionName(String emotionName);
    void realmSet$gender(String gender);
    void realmSet$gmtCreate(Date gmtCreate);
    void realmSet$gmtModified(Date gmtModified);
    void realmSet$isDeleted(String isDeleted);
    void realmSet$isFollow(boolean isFollow);
    void realmSet$isFriend(boolean isFriend);
    void realmSet$mobile(String mobile);
    void realmSet$name(String name);
    void realmSet$namePinyin(String namePinyin);
    void realmSet$scode(String scode);
    void realmSet$uid(Long uid);
}
