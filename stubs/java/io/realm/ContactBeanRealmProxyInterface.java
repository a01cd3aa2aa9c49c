// Stand-in for the proxy interface Realm's annotation processor generates for ContactBean (see Realm.java).
package io.realm;

public interface ContactBeanRealmProxyInterface {
    String realmGet$avatar();
    String realmGet$contactName();
    boolean realmGet$isFollow();
    boolean realmGet$isFriend();
    String realmGet$mobile();
    String realmGet$name();
    String realmGet$nameFirstPinYin();
    String realmGet$namePinYin();
    int realmGet$type();
    String realmGet$uId();
    void realmSet$avatar(String avatar);
    void realmSet$contactName(String contactName);
    void realmSet$isFollow(boolean isFollow);
    void realmSet$isFriend(boolean isFriend);
    void realmSet$mobile(String mobile);
    void realmSet$name(String name);
    void realmSet$nameFirstPinYin(String nameFirstPinYin);
    void realmSet$namePinYin(String namePinYin);
    void realmSet$type(int type);
    void realmSet$uId(String uId);
}
