// Stand-in for the proxy interface Realm's annotation processor generates for FaceDownload (see Realm.java).
package io.realm;

public interface FaceDownloadRealmProxyInterface {
    String realmGet$name();
    int realmGet$progress();
    int realmGet$type();
    void realmSet$name(String name);
    void realmSet$progress(int progress);
    void realmSet$type(int type);
}
