// Stand-in for the proxy interface Realm's annotation processor generates for ConversationBean (see Realm.java).
package io.realm;

public interface ConversationBeanRealmProxyInterface {
    String realmGet$avatar();
    String realmGet$nickName();
    long realmGet$senderTime();
    String realmGet$uid();
    void realmSet$avatar(String avatar);
    void realmSet$nickName(String nickName);
    void realmSet$senderTime(long senderTime);
    void realmSet$uid(String uid);
}
