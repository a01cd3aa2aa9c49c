// Stand-in for the proxy interface Realm's annotation processor generates for UserEffectBean (see Realm.java).
package io.realm;

public interface UserEffectBeanRealmProxyInterface {
    String realmGet$effectName();
    String realmGet$userId();
    void realmSet$effectName(String effectName);
    void realmSet$userId(String userId);
}
