// Stand-in for the proxy interface Realm's annotation processor generates for ChatSessionBean (see Realm.java).
package io.realm;

public interface ChatSessionBeanRealmProxyInterface {
    String realmGet$avatar();
    long realmGet$id();
    boolean realmGet$isTribe();
    long realmGet$lastMsgId();
    String realmGet$nickName();
    long realmGet$openId();
    long realmGet$senderTime();
    void realmSet$avatar(String avatar);
    void realmSet$id(long id);
    void realmSet$isTribe(boolean isTribe);
    void realmSet$lastMsgId(long lastMsgId);
    void realmSet$nickName(String nickName);
    void realmSet$openId(long openId);
    void realmSet$senderTime(long senderTime);
}
