// Stand-in for the proxy interface Realm's annotation processor generates for FodderItemBean (see Realm.java).
package io.realm;

public interface FodderItemBeanRealmProxyInterface {
    long realmGet$categoryId();
    String realmGet$fileUrl();
    boolean realmGet$hotFlag();
    int realmGet$hotIndex();
    String realmGet$icon();
    long realmGet$id();
    String realmGet$localPath();
    String realmGet$name();
    boolean realmGet$newFlag();
    int realmGet$newIndex();
    int realmGet$status();
    String realmGet$subType();
    String realmGet$referType();
    void realmSet$categoryId(long value);
    void realmSet$fileUrl(String value);
    void realmSet$hotFlag(boolean value);
    void realmSet$hotIndex(int value);
    void realmSet$icon(String value);
    void realmSet$id(long value);
    void realmSet$localPath(String value);
    void realmSet$name(String value);
    void realmSet$newFlag(boolean value);
    void realmSet$newIndex(int value);
    void realmSet$status(int value);
    void realmSet$subType(String value);
    void realmSet$referType(String value);
}
