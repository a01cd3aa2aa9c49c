// Stand-in for the proxy interface Realm's annotation processor generates for FodderItemNewBean (see Realm.java).
package io.realm;

public interface FodderItemNewBeanRealmProxyInterface {
    long realmGet$categoryId();
    String realmGet$fileUrl();
    String realmGet$icon();
    long realmGet$id();
    String realmGet$name();
    String realmGet$subType();
    void realmSet$categoryId(long categoryId);
    void realmSet$fileUrl(String fileUrl);
    void realmSet$icon(String icon);
    void realmSet$id(long id);
    void realmSet$name(String name);
    void realmSet$subType(String subType);
}
