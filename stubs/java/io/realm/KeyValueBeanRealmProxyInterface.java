// Stand-in for the proxy interface Realm's annotation processor generates for KeyValueBean (see Realm.java).
package io.realm;

public interface KeyValueBeanRealmProxyInterface {
    String realmGet$key();
    String realmGet$value();
    void realmSet$key(String key);
    void realmSet$value(String value);
}
