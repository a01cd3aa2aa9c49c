// Stand-in for the proxy interface Realm's annotation processor generates for AnimojiUser (see Realm.java).
package io.realm;

public interface AnimojiUserRealmProxyInterface {
    String realmGet$effectName();
    String realmGet$userId();
    void realmSet$effectName(String effectName);
    void realmSet$userId(String userId);
}
