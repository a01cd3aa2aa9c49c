// Stand-in for the proxy interface Realm's annotation processor generates for DataCacheObject (see Realm.java).
package io.realm;

public interface DataCacheObjectRealmProxyInterface {
    String realmGet$key();
    String realmGet$value();
    void realmSet$key(String key);
    void realmSet$value(String value);
}
